package sl.fisheries.collector.update

/**
 * The latest-release facts. Every field has a default; an empty info means "nothing to compare
 * against".
 */
data class ReleaseInfo(
    val latestVersionName: String? = null,
    val latestVersionCode: Int? = null,
    val minimumVersionName: String? = null,
    val minimumVersionCode: Int = 0,
    val downloadUrl: String? = null,
    val releaseNotes: String? = null,
)
