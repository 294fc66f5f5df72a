/*
 * Region entry read from the server, where code and status may be null.
 */
package sl.fisheries.collector.data.remote

data class RegionDto(
  val id: Long,
  val name: String,
  val code: String? = null,
  val status: String? = null,
)
