package sl.fisheries.collector.data.remote

import com.squareup.moshi.Json

/** One per-record status row the server returns from a sync pull. */
data class ServerStatusDto(
  val id: Long,
  @Json(name = "client_record_id") val clientRecordId: String,
  @Json(name = "collection_id") val collectionId: String? = null,
  val status: String,
  @Json(name = "rejection_reason") val rejectionReason: String?,
)
