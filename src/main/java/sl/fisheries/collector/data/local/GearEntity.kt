package sl.fisheries.collector.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Reference: a fishing-gear type. */
@Entity(tableName = "ref_gear")
data class GearEntity(
    @PrimaryKey val id: Long,
    val name: String,
    val withdrawn: Boolean = false,
)
