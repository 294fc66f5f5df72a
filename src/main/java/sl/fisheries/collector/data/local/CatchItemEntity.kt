package sl.fisheries.collector.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A catch line tied to a trip. Money for the line is computed from [weightKg] and
 * [pricePerKg] (price/kg x kg).
 */
@Entity(
    tableName = "catch_items",
    indices = [Index("tripClientRecordId")],
)
/**
 * lineValue has no backing field, so it is recomputed, not stored: 12.5 kg at 4.0 per kg gives
 * 50.0. The index speeds finding a trip's lines.
 */
data class CatchItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val tripClientRecordId: String,
    val speciesId: Long,
    val speciesName: String,
    val speciesLocalName: String? = null,
    val speciesScientificName: String? = null,
    val weightKg: Double,
    val fishCount: Int?,
    /** Client-side item id this line came from, if any. */
    val clientItemId: String? = null,
    /** Average fish length in cm, if given. */
    val avgLengthCm: Double? = null,
    val pricePerKg: Double,
) {
    /** Money for this line, computed from the weight. */
    val lineValue: Double get() = weightKg * pricePerKg
}
