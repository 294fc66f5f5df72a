package sl.fisheries.collector.data

import android.content.Context

/** Small, synchronous key/value store for app-level flags (e.g. onboarding shown). */
class AppPrefs(context: Context) {

    /**
     * apply() updates memory at once and writes to disk in the background.
     */
    private val prefs = context.getSharedPreferences("fisheries-app", Context.MODE_PRIVATE)

    var onboardingShown: Boolean
        get() = prefs.getBoolean("onboarding_shown", false)
        set(value) = prefs.edit().putBoolean("onboarding_shown", value).apply()
}
