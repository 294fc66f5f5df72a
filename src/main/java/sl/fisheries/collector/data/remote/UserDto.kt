/*
 * Describes a user as the server returns it, with snake_case JSON keys mapped through Moshi; phone
 * defaults to null and landing site may be null.
 */
package sl.fisheries.collector.data.remote

import com.squareup.moshi.Json

data class UserDto(
    val id: Long,
    @Json(name = "full_name") val fullName: String,
    val email: String,
    val phone: String? = null,
    val role: String,
    @Json(name = "role_label") val roleLabel: String,
    @Json(name = "landing_site") val landingSite: LandingSiteDto?,
    val status: String,
)
