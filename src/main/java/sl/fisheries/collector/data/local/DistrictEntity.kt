package sl.fisheries.collector.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Reference: a district. */
@Entity(tableName = "ref_districts")
data class DistrictEntity(
    @PrimaryKey val id: Long,
    val regionId: Long,
    val name: String,
    val code: String? = null,
)
