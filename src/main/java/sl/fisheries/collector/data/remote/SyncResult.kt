package sl.fisheries.collector.data.remote

import com.squareup.moshi.Json

/** One row of the per-record sync report. */
data class SyncResult(
    @Json(name = "client_record_id") val clientRecordId: String,
    @Json(name = "server_id") val serverId: Long?,
    @Json(name = "collection_id") val collectionId: String? = null,
    val status: String?,
    val outcome: String,
    val retry: Boolean = false,
    val errors: Map<String, Any>? = null,
)
