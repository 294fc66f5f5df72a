/*
 * Sync pull reply holding a server_time string and one ServerStatusDto row per record.
 */
package sl.fisheries.collector.data.remote

import com.squareup.moshi.Json

data class SyncPullResponse(
  @Json(name = "server_time") val serverTime: String,
  val records: List<ServerStatusDto>,
)
