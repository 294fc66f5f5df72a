/*
 * Moshi-decoded gear type from gear-types, holding only id and name.
 */
package sl.fisheries.collector.data.remote

data class GearDto(val id: Long, val name: String)
