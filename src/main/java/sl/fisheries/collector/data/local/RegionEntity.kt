package sl.fisheries.collector.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

// Reference data cached locally.
@Entity(tableName = "ref_regions")
data class RegionEntity(
    @PrimaryKey val id: Long,
    val name: String,
    val code: String? = null,
)
