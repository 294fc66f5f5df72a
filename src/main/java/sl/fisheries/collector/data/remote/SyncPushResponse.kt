/*
 * Sync push reply pairing one SyncSummary with a list of SyncResult entries.
 */
package sl.fisheries.collector.data.remote

data class SyncPushResponse(
  val summary: SyncSummary,
  val results: List<SyncResult>,
)
