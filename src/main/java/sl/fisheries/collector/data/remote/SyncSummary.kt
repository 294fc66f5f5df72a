/*
 * Holds counts of created, duplicate and failed records from a sync.
 */
package sl.fisheries.collector.data.remote

data class SyncSummary(val created: Int, val duplicate: Int, val failed: Int)
