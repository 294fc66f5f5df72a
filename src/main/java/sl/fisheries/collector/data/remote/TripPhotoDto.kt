package sl.fisheries.collector.data.remote

import com.squareup.moshi.Json

/** Metadata of a trip photo stored on the server. */
data class TripPhotoDto(
    val id: Long,
    @Json(name = "client_photo_id") val clientPhotoId: String?,
    @Json(name = "catch_item_id") val catchItemId: Long? = null,
    @Json(name = "catch_item_client_id") val catchItemClientId: String? = null,
    val kind: String? = null,
    val bytes: Long? = null,
)
