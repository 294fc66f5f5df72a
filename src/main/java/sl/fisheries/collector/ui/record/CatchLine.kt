/*
 * Holds one catch entry in memory and derives its value and average fish weight.
 */
package sl.fisheries.collector.ui.record

import java.util.UUID

/** An in-memory catch line. */
data class CatchLine(
    val clientItemId: String = UUID.randomUUID().toString(),
    val speciesId: Long,
    val speciesName: String,
    val speciesLocalName: String? = null,
    val speciesScientificName: String? = null,
    val weightKg: Double,
    val fishCount: Int?,
    val avgLengthCm: Double? = null,
    val pricePerKg: Double,
    val photoLocalPath: String? = null,
    val photoClientId: String? = null,
) {
    /**
     * 2.5 kg at 4.0 per kg gives 10.0, shown as $10.00.
     */
    val value: Double get() = weightKg * pricePerKg
    val valueLabel: String get() = "$%.2f".format(value)

    /**
     * Null when fishCount is null or not positive, which avoids dividing by zero; 3 kg over 4 fish
     * gives 0.75.
     */
    val averageWeightKg: Double?
        get() = fishCount?.takeIf { it > 0 }?.let { weightKg / it }
}
