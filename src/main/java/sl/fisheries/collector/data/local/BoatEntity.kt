package sl.fisheries.collector.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Reference: a boat / vessel. */
@Entity(tableName = "ref_boats")
data class BoatEntity(
    @PrimaryKey val id: Long,
    val boatCode: String,
    val registrationNumber: String?,
    val landingSiteId: Long,
    val boatType: String,
    val lengthMeters: Double? = null,
    val beamMeters: Double? = null,
    val engineType: String,
    val engineHp: Int?,
    /** Vessel owner, when known. */
    val ownerName: String? = null,
    val status: String,
)
