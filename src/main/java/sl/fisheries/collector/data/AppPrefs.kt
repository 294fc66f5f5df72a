package sl.fisheries.collector.data

import android.content.Context
import sl.fisheries.collector.BuildConfig

/** Small, synchronous key/value store for app-level flags (e.g. onboarding shown). */
class AppPrefs(context: Context) {

    /**
     * apply() updates memory at once and writes to disk in the background.
     */
    private val prefs = context.getSharedPreferences("fisheries-app", Context.MODE_PRIVATE)

    var onboardingShown: Boolean
        get() = prefs.getBoolean("onboarding_shown", false)
        set(value) = prefs.edit().putBoolean("onboarding_shown", value).apply()

    /** Base address of the Ministry's API; a run can point the app at another server. */
    var apiBaseUrl: String
        get() = prefs.getString("api_base_url", null) ?: BuildConfig.API_BASE_URL
        set(value) = prefs.edit().putString("api_base_url", value).apply()
}
