/*
 * Holds the sync banner's inputs and derives the banner text from them.
 */
package sl.fisheries.collector.ui.sync

data class SyncUiState(
    val online: Boolean = true,
    val pendingCount: Int = 0,
    val syncing: Boolean = false,
) {
    /**
     * Branches are checked in order, so offline wins over syncing and syncing wins over a pending
     * count; online, idle and pendingCount 3 gives "3 waiting to upload", while 0 falls through to
     * else.
     */
    val bannerText: String
        get() = when {
            !online -> "Offline · saved on this device"
            syncing -> "Syncing…"
            pendingCount > 0 -> "$pendingCount waiting to upload"
            else -> "Online · uploads automatically"
        }
}
