/*
 * Keeps the last fetched release record in a private preferences store and turns it into an
 * UpdateStatus via AppVersion.statusFor. refresh calls the API only when forced or due, writes all
 * fields in one edit, then reads them back through cached. A failed request falls back to the
 * stored values. The test helpers write the same keys synchronously.
 */
package sl.fisheries.collector.update

import android.content.Context
import android.content.SharedPreferences
import sl.fisheries.collector.data.remote.FisheriesApi

class UpdateChecker(
    context: Context,
    private val api: FisheriesApi,
    private val apiBaseUrl: String,
    private val installedVersionCode: Int,
    private val installedVersionName: String?,
    private val now: () -> Long = System::currentTimeMillis,
) {
    private val prefs = context.getSharedPreferences("fisheries-update", Context.MODE_PRIVATE)

    fun cached(): UpdateStatus =
        AppVersion.statusFor(installedVersionCode, installedVersionName, cachedRelease())

    suspend fun refresh(force: Boolean = false): UpdateStatus {
        // Without force, the network is hit at most once per interval; otherwise the stored result
        // is returned.
        if (!force && !isDue()) return cached()
        // runCatching turns thrown network errors into null. On failure or an unsuccessful
        // response, checked_at is left unchanged, so the next call is still due.
        val response = runCatching { api.appVersion() }.getOrNull()
        val body = response?.takeIf { it.isSuccessful }?.body()
            ?: return cached()
        // Missing codes are stored as 0. apply updates the in-memory preferences at once, so the
        // cached() read below already sees the new values.
        prefs.edit()
            .putLong(KEY_CHECKED_AT, now())
            .putInt(KEY_LATEST_CODE, body.latestVersionCode ?: 0)
            .putString(KEY_LATEST_NAME, body.latestVersion)
            .putInt(KEY_MINIMUM_CODE, body.minimumSupportedVersionCode ?: 0)
            .putString(KEY_MINIMUM_NAME, body.minimumSupportedVersion)
            .putString(KEY_DOWNLOAD_URL, AppVersion.trustedDownloadUrl(body.downloadUrl, apiBaseUrl))
            .putString(KEY_NOTES, body.releaseNotes)
            .apply()
        return cached()
    }

    // Due when never checked, when the interval has passed, or when the clock went back before the last check.
    private fun isDue(): Boolean {
        val last = prefs.getLong(KEY_CHECKED_AT, 0L)
        // With last = 1,000 and now = 1,000 + 21,600,000, the elapsed time equals the interval, so
        // the check is due.
        return last <= 0L || now() - last >= INTERVAL_MILLIS || now() < last
    }

    /**
     * A stored latest code of 0 becomes null, while the minimum code stays 0. A missing URL falls
     * back to AppVersion.trustedDownloadUrl with a null input.
     */
    private fun cachedRelease() = ReleaseInfo(
        latestVersionName = prefs.getString(KEY_LATEST_NAME, null),
        latestVersionCode = prefs.getInt(KEY_LATEST_CODE, 0).takeIf { it > 0 },
        minimumVersionName = prefs.getString(KEY_MINIMUM_NAME, null),
        minimumVersionCode = prefs.getInt(KEY_MINIMUM_CODE, 0),
        downloadUrl = prefs.getString(KEY_DOWNLOAD_URL, null)
            ?: AppVersion.trustedDownloadUrl(null, apiBaseUrl),
        releaseNotes = prefs.getString(KEY_NOTES, null),
    )

    /**
     * commit writes synchronously, so the values are persisted before this returns.
     */
    fun overwriteForTest(release: ReleaseInfo, checkedAt: Long = now()) {
        prefs.edit()
            .putLong(KEY_CHECKED_AT, checkedAt)
            .putInt(KEY_LATEST_CODE, release.latestVersionCode ?: 0)
            .putString(KEY_LATEST_NAME, release.latestVersionName)
            .putInt(KEY_MINIMUM_CODE, release.minimumVersionCode)
            .putString(KEY_MINIMUM_NAME, release.minimumVersionName)
            .putString(KEY_DOWNLOAD_URL, AppVersion.trustedDownloadUrl(release.downloadUrl, apiBaseUrl))
            .putString(KEY_NOTES, release.releaseNotes)
            .commit()
    }

    fun clearForTest() = prefs.edit().clear().commit()

    companion object {
        // Six hours, 21,600,000 ms.
        const val INTERVAL_MILLIS = 6L * 60L * 60L * 1000L
    }
}

private const val KEY_CHECKED_AT = "checked_at"

private const val KEY_LATEST_CODE = "latest_code"

private const val KEY_LATEST_NAME = "latest_name"

private const val KEY_MINIMUM_CODE = "minimum_code"

private const val KEY_MINIMUM_NAME = "minimum_name"

private const val KEY_DOWNLOAD_URL = "download_url"

private const val KEY_NOTES = "notes"
