/*
 * Describes one boat as parsed from JSON by Moshi, with an optional nested owner record.
 */
package sl.fisheries.collector.data.remote

import com.squareup.moshi.Json

/**
 * Registration number, dimensions, engine horsepower and owner may be null; the remaining fields
 * are declared non-null.
 */
data class BoatDto(
    val id: Long,
    @param:Json(name = "boat_code") val boatCode: String,
    @param:Json(name = "registration_number") val registrationNumber: String?,
    @param:Json(name = "landing_site_id") val landingSiteId: Long,
    @param:Json(name = "boat_type") val boatType: String,
    @param:Json(name = "length_meters") val lengthMeters: Double? = null,
    @param:Json(name = "beam_meters") val beamMeters: Double? = null,
    @param:Json(name = "engine_type") val engineType: String,
    @param:Json(name = "engine_hp") val engineHp: Int?,
    val owner: BoatOwnerDto? = null,
    val status: String
)
