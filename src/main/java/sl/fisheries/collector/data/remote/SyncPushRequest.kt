/*
 * Sync push body sending a batch of TripPayload records under one device_id.
 */
package sl.fisheries.collector.data.remote

import com.squareup.moshi.Json

data class SyncPushRequest(
  @Json(name = "device_id") val deviceId: String,
  val records: List<TripPayload>,
)
