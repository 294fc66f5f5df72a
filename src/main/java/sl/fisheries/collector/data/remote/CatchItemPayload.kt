/*
 * One catch line mapped by Moshi to snake_case JSON keys.
 */
package sl.fisheries.collector.data.remote

import com.squareup.moshi.Json

/**
 * Species, weight and per-kilogram price are required; id, count and length default to null.
 */
data class CatchItemPayload(
    @param:Json(name = "client_item_id") val clientItemId: String? = null,
    @param:Json(name = "species_id") val speciesId: Long,
    @param:Json(name = "weight_kg") val weightKg: Double,
    @param:Json(name = "fish_count") val fishCount: Int? = null,
    @param:Json(name = "avg_length_cm") val avgLengthCm: Double? = null,
    @param:Json(name = "price_per_kg") val pricePerKg: Double
)
