package sl.fisheries.collector.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Cached reference species. */
@Entity(tableName = "ref_species")
data class SpeciesEntity(
    @PrimaryKey val id: Long,
    val commonName: String,
    val localName: String? = null,
    val scientificName: String? = null,
    val averagePricePerKg: Double? = null,
)
