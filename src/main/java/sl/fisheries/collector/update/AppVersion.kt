package sl.fisheries.collector.update

import java.net.URI

/**
 * Pure logic for self-update — no Android, no Compose, trivially unit-testable.
 */
object AppVersion {

    /**
     * Decide how the installed build relates to the release described by [release].
     */
    fun statusFor(
        installedVersionCode: Int,
        installedVersionName: String?,
        release: ReleaseInfo,
    ): UpdateStatus {
        // A minimumVersionCode of 0 (the default) sets no floor. Otherwise Required wins even when
        // a newer latest is also known.
        if (release.minimumVersionCode > 0 && installedVersionCode < release.minimumVersionCode) {
            return UpdateStatus.Required(release)
        }
        val latestCode = release.latestVersionCode
        // A published versionCode is authoritative, and names are consulted only when it is null.
        if (latestCode != null) {
            return if (installedVersionCode < latestCode) UpdateStatus.Available(release)
            else UpdateStatus.UpToDate
        }
        // No versionCode published — fall back to comparing the human version names.
        val latestName = release.latestVersionName
        if (latestName != null && installedVersionName != null) {
            return if (compareVersionNames(installedVersionName, latestName) < 0)
                UpdateStatus.Available(release) else UpdateStatus.UpToDate
        }
        // Reached for an empty ReleaseInfo, or when either name is missing.
        return UpdateStatus.Unknown
    }

    /**
     * Compare two dotted version strings numerically, segment by segment.
     *
     * `compareVersionNames("1.0.10", "1.0.9") > 0` — plain string comparison would get that wrong.
     * Each segment is parsed as the leading digits it starts with, so a stray `-rc1` suffix on the
     * last segment doesn't throw. Anything non-numeric is treated as 0, which keeps the comparison
     * total (never fails) — at worst a suffixed release ties with its base and won't nag the user.
     */
    fun compareVersionNames(a: String, b: String): Int {
        val aParts = segments(a)
        val bParts = segments(b)
        val size = maxOf(aParts.size, bParts.size)
        for (i in 0 until size) {
            // Missing segments count as 0, so "1.2" equals "1.2.0".
            val x = aParts.getOrElse(i) { 0 }
            val y = bParts.getOrElse(i) { 0 }
            if (x != y) return x.compareTo(y)
        }
        return 0
    }

    /**
     * "v1.10-rc1" gives [1, 10], and "1.x" gives [1, 0]. Digit runs too large for Int also become
     * 0.
     */
    private fun segments(version: String): List<Int> =
        version.trim().removePrefix("v").split('.').map { part ->
            part.takeWhile { it.isDigit() }.toIntOrNull() ?: 0
        }

    /**
     * Resolve where to download the APK from, given the backend-advertised [advertised] URL and
     * the configured [apiBaseUrl].
     *
     * The advertised URL is allowed only when its scheme and host match those of [apiBaseUrl];
     * otherwise (or when [advertised] is null or blank) we fall back to
     * `${scheme}://${host}${port}/download` derived from the configured base URL. Returns null when
     * [apiBaseUrl] can't be parsed or has no host.
     */
    fun trustedDownloadUrl(advertised: String?, apiBaseUrl: String): String? {
        // An unparseable base yields null, never a guessed location.
        val base = try { URI(apiBaseUrl) } catch (_: Throwable) { return null }
        val host = base.host ?: return null
        // Keeps only an explicit port, and the base path is dropped. Port 8443 gives
        // ":8443/download", and no port gives "/download".
        val fallback = "${base.scheme}://$host${portOf(base)}/download"
        if (advertised.isNullOrBlank()) return fallback
        // A malformed advertised URL degrades to the fallback rather than failing.
        val url = try { URI(advertised) } catch (_: Throwable) { return fallback }
        // Allow advertised when scheme matches the trusted base: https always, and http only when
        // the configured base is itself http. Never accept a downgrade.
        val schemeOk = url.scheme == "https" || (url.scheme == "http" && base.scheme == "http")
        // Hosts compare case-insensitively, as DNS names do.
        val hostOk = url.host != null && url.host.equals(host, ignoreCase = true)
        return if (schemeOk && hostOk) advertised else fallback
    }

    private fun portOf(uri: URI): String = if (uri.port == -1) "" else ":${uri.port}"
}
