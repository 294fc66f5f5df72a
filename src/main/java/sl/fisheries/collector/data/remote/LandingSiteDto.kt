/*
 * Landing site; region and district are plain strings, and the coordinates may be null.
 */
package sl.fisheries.collector.data.remote

data class LandingSiteDto(val id: Long, val name: String, val code: String, val region: String? = null, val district: String? = null, val latitude: Double?, val longitude: Double?)
