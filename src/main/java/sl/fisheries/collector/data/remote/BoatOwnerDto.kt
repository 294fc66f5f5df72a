/*
 * Holds the owner nested inside a boat record, parsed by Moshi.
 */
package sl.fisheries.collector.data.remote

import com.squareup.moshi.Json

data class BoatOwnerDto(
    val id: Long,
    @param:Json(name = "full_name") val fullName: String?
)
