package sl.fisheries.collector.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Coordinates may be null but have no default, so every caller must pass them.
 */
@Entity(tableName = "ref_landing_sites")
data class LandingSiteEntity(
    @PrimaryKey val id: Long,
    val name: String,
    val code: String,
    val region: String? = null,
    val district: String? = null,
    val latitude: Double?,
    val longitude: Double?
)
