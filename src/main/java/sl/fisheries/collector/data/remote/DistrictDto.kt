/*
 * Moshi-decoded district; JSON region_id maps to regionId, code and status optional.
 */
package sl.fisheries.collector.data.remote

import com.squareup.moshi.Json

data class DistrictDto(val id: Long, @Json(name = "region_id") val regionId: Long, val name: String, val code: String? = null, val status: String? = null)
