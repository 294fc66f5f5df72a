/*
 * Species entry parsed by Moshi, with @Json mapping the snake_case keys; every field except id and
 * commonName may be null.
 */
package sl.fisheries.collector.data.remote

import com.squareup.moshi.Json

data class SpeciesDto(
  val id: Long,
  @Json(name = "common_name") val commonName: String,
  @Json(name = "local_name") val localName: String? = null,
  @Json(name = "scientific_name") val scientificName: String? = null,
  @Json(name = "average_price_per_kg") val averagePricePerKg: Double? = null,
)
