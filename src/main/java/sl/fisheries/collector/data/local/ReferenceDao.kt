/*
 * Caches reference data in local Room tables: regions, districts, landing sites, boats, gear and
 * species. The observe methods return Flows that let screens follow a table as it changes, while
 * the suspend reads return a one-off list. A refresh goes through a replace method, which clears a
 * table and inserts new rows inside one transaction. Gear is handled differently: rows that trips
 * still refer to are kept but marked withdrawn, and the gear lists hide them.
 */
package sl.fisheries.collector.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface ReferenceDao {

    @Query("SELECT * FROM ref_regions ORDER BY name")
    fun observeRegions(): Flow<List<RegionEntity>>

    @Query("SELECT * FROM ref_regions")
    suspend fun regions(): List<RegionEntity>

    @Query("SELECT * FROM ref_districts WHERE regionId = :regionId ORDER BY name")
    fun observeDistricts(regionId: Long): Flow<List<DistrictEntity>>

    @Query("SELECT * FROM ref_districts WHERE regionId = :regionId ORDER BY name")
    suspend fun districtsIn(regionId: Long): List<DistrictEntity>

    @Query("SELECT * FROM ref_districts")
    suspend fun allDistricts(): List<DistrictEntity>

    @Query("SELECT * FROM ref_landing_sites ORDER BY name")
    fun observeSites(): Flow<List<LandingSiteEntity>>

    /**
     * Boats at the site are returned only when their status is exactly 'active'.
     */
    @Query("SELECT * FROM ref_boats WHERE landingSiteId = :siteId AND status = 'active'")
    fun observeBoats(siteId: Long): Flow<List<BoatEntity>>

    @Query("SELECT * FROM ref_gear WHERE withdrawn = 0 ORDER BY name")
    fun observeGear(): Flow<List<GearEntity>>

    @Query("SELECT * FROM ref_species ORDER BY commonName")
    fun observeSpecies(): Flow<List<SpeciesEntity>>

    @Query("SELECT * FROM ref_gear WHERE id = :id")
    suspend fun gearById(id: Long): GearEntity?

    /** Gear for the given scope; a null scope column matches any selection. */
    @Query(
        """SELECT DISTINCT * FROM ref_gear WHERE withdrawn = 0
            AND (siteId = :siteId OR siteId IS NULL)
            AND (districtId = :districtId OR districtId IS NULL)"""
    )
    /**
     * Withdrawn rows are left out. For example, with siteId 3 and districtId 7, a row with siteId
     * 3 and a null districtId is returned, but a row with siteId 4 is not.
     */
    fun observeGearFor(siteId: Long, districtId: Long): Flow<List<GearEntity>>

    @Query("DELETE FROM ref_regions") suspend fun clearRegions()
    @Query("DELETE FROM ref_districts") suspend fun clearDistricts()
    @Query("DELETE FROM ref_landing_sites") suspend fun clearSites()
    @Query("DELETE FROM ref_boats") suspend fun clearBoats()
    @Query("DELETE FROM ref_species") suspend fun clearSpecies()

    /** Replace the table contents wholesale: clear, then insert. */
    @Transaction
    suspend fun replaceRegions(rows: List<RegionEntity>) {
        // Clearing first makes the table match the rows exactly, since REPLACE alone would keep
        // old ids that are missing from the new list. An empty list leaves the table empty.
        clearRegions(); insertRegions(rows)
    }
    @Transaction
    suspend fun replaceDistricts(rows: List<DistrictEntity>) {
        clearDistricts(); insertDistricts(rows)
    }
    @Transaction
    suspend fun replaceSites(rows: List<LandingSiteEntity>) {
        clearSites(); insertSites(rows)
    }
    @Transaction
    suspend fun replaceBoats(rows: List<BoatEntity>) {
        clearBoats(); insertBoats(rows)
    }
    @Transaction
    suspend fun replaceSpecies(rows: List<SpeciesEntity>) {
        clearSpecies(); insertSpecies(rows)
    }

    /**
     * With REPLACE, a row whose id is already stored overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRegions(rows: List<RegionEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDistricts(rows: List<DistrictEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSites(rows: List<LandingSiteEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBoats(rows: List<BoatEntity>)

    @Query("UPDATE ref_gear SET withdrawn = 1")
    suspend fun markAllGearWithdrawn()

    /** Deletes gear rows that no trip refers to. */
    @Query(
        """DELETE FROM ref_gear WHERE id NOT IN (
            SELECT primaryGearId FROM trips WHERE primaryGearId IS NOT NULL
            UNION SELECT secondaryGearId FROM trips WHERE secondaryGearId IS NOT NULL)"""
    )
    /**
     * Nulls are filtered out because NOT IN over a list that holds a NULL never matches, and then
     * nothing would be deleted.
     */
    suspend fun clearUnusedGear()

    /** Keeps referenced gear as withdrawn; the given rows are inserted as not withdrawn. */
    @Transaction
    suspend fun replaceGear(rows: List<GearEntity>) {
        // Example: trips use gear 5, the table holds 5 and 6, and the new rows are 6 and 7. Row 6
        // is deleted, row 5 is marked withdrawn, and rows 6 and 7 are inserted as active. Row 5 is
        // still found by gearById.
        clearUnusedGear()
        markAllGearWithdrawn()
        // The withdrawn flag is forced to false whatever the incoming rows carry.
        insertGear(rows.map { it.copy(withdrawn = false) })
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSpecies(rows: List<SpeciesEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGear(rows: List<GearEntity>)
}
