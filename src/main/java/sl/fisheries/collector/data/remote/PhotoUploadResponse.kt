/*
 * Server reply to one photo upload, matched to the local photo through client_photo_id.
 */
package sl.fisheries.collector.data.remote

import com.squareup.moshi.Json

data class PhotoUploadResponse(
  val id: Long,
  @Json(name = "client_photo_id") val clientPhotoId: String,
  val outcome: String,
  val bytes: Long? = null,
  val url: String? = null,
)
