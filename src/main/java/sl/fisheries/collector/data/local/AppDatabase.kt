/*
 * Defines the Room database that stores trips, catch items, photos and cached reference lists,
 * along with the hand-written migrations that upgrade an on-device file from schema version 1 to
 * version 12. Each Migration object runs raw SQL through SupportSQLiteDatabase. Purely additive
 * steps use ALTER TABLE ADD COLUMN. Steps that change constraints or remove columns rebuild the
 * table: create a new table, copy the rows, drop the old table and rename the new one.
 * ALL_MIGRATIONS collects the eleven steps, and get() passes them to Room's builder when it lazily
 * creates the one shared instance, so Room can chain them from the file's stored version up to 12.
 */
package sl.fisheries.collector.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * App database. v11 reshapes ref_species; v12 adds ref_gear.withdrawn.
 */
@Database(
    entities = [
        GearEntity::class,
        SpeciesEntity::class,
        BoatEntity::class,
        LandingSiteEntity::class,
        RegionEntity::class,
        DistrictEntity::class,
        TripEntity::class,
        CatchItemEntity::class,
        TripPhotoEntity::class,
    ],
    version = 12,
    autoMigrations = [
    ]
)
/**
 * Room generates the concrete subclass. The entity list and version 12 must describe the schema
 * that the last migration leaves behind, or Room's post-migration validation rejects the file. The
 * autoMigrations list is empty, so every upgrade runs through the manual Migration objects below.
 */
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room supplies the implementations of these accessors, and callers reach them through the
     * instance returned by get().
     */
    abstract fun tripDao(): TripDao
    abstract fun referenceDao(): ReferenceDao

    companion object {
        @Volatile private var instance: AppDatabase? = null

        /**
         * Migration 2 → 3. Rebuilds trip_photos with a foreign key to
         * trips, dropping photo rows whose trip no longer exists.
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            // The statements depend on running in order: the copy needs trip_photos_new to exist,
            // and the rename needs the old trip_photos to be gone.
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite can't add a foreign key via ALTER TABLE, so we
                // rebuild the table with the new shape: create new, copy,
                // drop old, rename.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS trip_photos_new (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        clientPhotoId TEXT NOT NULL,
                        tripClientRecordId TEXT NOT NULL,
                        localPath TEXT NOT NULL,
                        kind TEXT NOT NULL,
                        bytes INTEGER NOT NULL,
                        uploaded INTEGER NOT NULL,
                        serverId INTEGER,
                        uploadAttempts INTEGER NOT NULL,
                        lastUploadError TEXT,
                        permanentlyRejected INTEGER NOT NULL,
                        FOREIGN KEY(tripClientRecordId) REFERENCES trips(clientRecordId)
                            ON UPDATE NO ACTION ON DELETE CASCADE
                    )
                """.trimIndent(),
                )
                // Copy only rows whose tripClientRecordId exists in `trips`,
                // so orphan photos are dropped instead of violating the
                // new FOREIGN KEY constraint.
                db.execSQL(
                    """
                    INSERT INTO trip_photos_new
                    SELECT id, clientPhotoId, tripClientRecordId, localPath, kind, bytes,
                           uploaded, serverId, uploadAttempts, lastUploadError, permanentlyRejected
                    FROM trip_photos
                    WHERE tripClientRecordId IN (SELECT clientRecordId FROM trips)
                """.trimIndent(),
                )
                // Dropping the old table also drops its two indexes, which is why both are created
                // again below under the same names once the copy carries the final name.
                db.execSQL("DROP TABLE trip_photos")
                // After the rename, queries against trip_photos hit the rebuilt table with its
                // foreign key to trips in place.
                db.execSQL("ALTER TABLE trip_photos_new RENAME TO trip_photos")
                // Restores uniqueness of clientPhotoId. The copied rows came from a table that
                // already had this unique index, so the index cannot fail on duplicates here.
                db.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS index_trip_photos_clientPhotoId " +
                        "ON trip_photos(clientPhotoId)",
                )
                // Non-unique, because one trip can own many photos. Indexing the child key also
                // spares the ON DELETE CASCADE a full-table scan when a trip is deleted.
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS index_trip_photos_tripClientRecordId " +
                        "ON trip_photos(tripClientRecordId)",
                )
            }
        }

        /**
         * Migration 1 → 2. Adds the upload-tracking columns to trip_photos
         * and backfills clientPhotoId with random hex for existing rows.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            // Runs on a trip_photos that has no clientPhotoId yet. The columns are added first,
            // then filled, and only after that is the unique index built.
            override fun migrate(db: SupportSQLiteDatabase) {
                // A NOT NULL column added to a populated table needs a default, so every existing
                // row gets the empty string here and is then matched by the UPDATE below.
                db.execSQL(
                    "ALTER TABLE trip_photos ADD COLUMN clientPhotoId TEXT NOT NULL DEFAULT ''",
                )
                // Nullable with no default, so existing rows read NULL.
                db.execSQL("ALTER TABLE trip_photos ADD COLUMN serverId INTEGER")
                // Existing rows start at zero attempts.
                db.execSQL(
                    "ALTER TABLE trip_photos ADD COLUMN uploadAttempts INTEGER NOT NULL DEFAULT 0",
                )
                db.execSQL("ALTER TABLE trip_photos ADD COLUMN lastUploadError TEXT")
                // Integer flag. Every row that exists at this point gets 0.
                db.execSQL(
                    "ALTER TABLE trip_photos ADD COLUMN permanentlyRejected INTEGER NOT NULL DEFAULT 0",
                )
                // Gives each existing row its own 32-character hex id built from 16 random bytes.
                // This must run before the unique index: if two photos both still held the empty
                // string, CREATE UNIQUE INDEX would fail on the duplicate and abort the migration.
                db.execSQL(
                    "UPDATE trip_photos SET clientPhotoId = hex(randomblob(16)) " +
                        "WHERE clientPhotoId = ''",
                )
                db.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS index_trip_photos_clientPhotoId " +
                        "ON trip_photos(clientPhotoId)",
                )
                // Plain index, because many photos share one trip id.
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS index_trip_photos_tripClientRecordId " +
                        "ON trip_photos(tripClientRecordId)",
                )
            }
        }

        /**
         * Migration 3 → 4. Adds the schema for the expanded form sections:
         * - trips: identification (collectionId, landingTime), trip timing
         *   (tripStartDate, tripEndDate), positioning (distanceOffshoreNm,
         *   fishingGroundLat/Lng), catch summary extras (mainTarget/Bycatch
         *   species, fishDiscarded, discardQty/Reason, soldAtLandingSite,
         *   mainBuyer); the legacy primary/secondary gear columns are copied
         *   into trip_gear rows and then dropped.
         * - catch_items: species snapshot fields, sales fields.
         * - New tables: trip_gear, trip_gear_species, field_observations,
         *   buyer_types.
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            // Order matters. First the new columns are added, then the new tables are created,
            // then trip_gear is backfilled from the legacy gear columns, and only then is trips
            // rebuilt without those columns. Moving the backfill after the rebuild would lose the
            // gear ids it reads. Every column added to trips and catch_items is nullable, so
            // existing rows take NULL.
            override fun migrate(db: SupportSQLiteDatabase) {
                // --- trips: new columns ---
                listOf(
                    "collectionId TEXT",
                    "landingTime TEXT",
                    "tripStartDate TEXT",
                    "tripEndDate TEXT",
                    "distanceOffshoreNm REAL",
                    "fishingGroundLatitude REAL",
                    "fishingGroundLongitude REAL",
                    "mainTargetSpeciesId INTEGER",
                    "mainBycatchSpeciesId INTEGER",
                    "fishDiscarded INTEGER",
                    "discardQuantityKg REAL",
                    "discardReason TEXT",
                    "soldAtLandingSite INTEGER",
                    "mainBuyerTypeId INTEGER",
                ).forEach { col ->
                    db.execSQL("ALTER TABLE trips ADD COLUMN $col")
                }
                // --- catch_items: new columns ---
                listOf(
                    "speciesLocalName TEXT",
                    "speciesScientificName TEXT",
                    "condition TEXT",
                    "soldQuantityKg REAL",
                    "buyerId INTEGER",
                    "buyerName TEXT",
                ).forEach { col ->
                    db.execSQL("ALTER TABLE catch_items ADD COLUMN $col")
                }
                // --- new tables ---
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS trip_gear (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        tripClientRecordId TEXT NOT NULL,
                        gearTypeId INTEGER NOT NULL,
                        gearTypeName TEXT NOT NULL,
                        localName TEXT,
                        numberUsed INTEGER,
                        lengthMeters REAL,
                        meshSizeMm REAL,
                        hooksCount INTEGER,
                        hookSize TEXT,
                        setsHauls INTEGER,
                        durationPerSetHours REAL,
                        depthMeters REAL,
                        bycatchObserved INTEGER,
                        FOREIGN KEY(tripClientRecordId) REFERENCES trips(clientRecordId) ON DELETE CASCADE
                    )
                """.trimIndent())
                // Non-unique, because one trip may own several gear rows. For example, the primary
                // and secondary gear backfills below each add one row for the same trip.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_trip_gear_tripClientRecordId ON trip_gear(tripClientRecordId)")

                // Child of trip_gear, so deleting a gear row cascades to its species rows.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS trip_gear_species (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        tripGearId INTEGER NOT NULL,
                        speciesId INTEGER NOT NULL,
                        speciesName TEXT NOT NULL,
                        FOREIGN KEY(tripGearId) REFERENCES trip_gear(id) ON DELETE CASCADE
                    )
                """.trimIndent())
                // The (tripGearId, speciesId) pair is unique, so a species can be linked to a
                // given gear row only once. A second insert of the same pair violates the
                // constraint.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_trip_gear_species_tripGearId_speciesId ON trip_gear_species(tripGearId, speciesId)")

                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS field_observations (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        tripClientRecordId TEXT NOT NULL,
                        weatherSeaConditions TEXT,
                        unusualSpeciesObserved TEXT,
                        illegalFishingIndicators TEXT,
                        gearVesselProblems TEXT,
                        otherObservations TEXT,
                        enumeratorComments TEXT,
                        FOREIGN KEY(tripClientRecordId) REFERENCES trips(clientRecordId) ON DELETE CASCADE
                    )
                """.trimIndent())
                // Unique rather than plain, which limits each trip to one field_observations row.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_field_observations_tripClientRecordId ON field_observations(tripClientRecordId)")

                // The id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so rows keep
                // whatever ids they are inserted with.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS buyer_types (
                        id INTEGER PRIMARY KEY NOT NULL,
                        name TEXT NOT NULL,
                        sortOrder INTEGER NOT NULL
                    )
                """.trimIndent())

                // --- backfill trip_gear from the legacy single-gear columns ---
                db.execSQL("""
                    INSERT INTO trip_gear (tripClientRecordId, gearTypeId, gearTypeName)
                    SELECT t.clientRecordId, t.primaryGearId,
                           COALESCE(g.name, 'Gear #' || t.primaryGearId)
                    FROM trips t
                    LEFT JOIN ref_gear g ON g.id = t.primaryGearId
                    WHERE t.primaryGearId IS NOT NULL
                """.trimIndent())
                // Second pass, for the secondary gear. A trip with both columns set ends up with
                // two trip_gear rows, and nothing stops both passes inserting the same gearTypeId.
                // The LEFT JOIN keeps trips whose gear id has no ref_gear row, and COALESCE then
                // names the row from the id, so secondaryGearId 7 with no match becomes 'Gear #7'.
                // Trips whose column is NULL are skipped.
                db.execSQL("""
                    INSERT INTO trip_gear (tripClientRecordId, gearTypeId, gearTypeName)
                    SELECT t.clientRecordId, t.secondaryGearId,
                           COALESCE(g.name, 'Gear #' || t.secondaryGearId)
                    FROM trips t
                    LEFT JOIN ref_gear g ON g.id = t.secondaryGearId
                    WHERE t.secondaryGearId IS NOT NULL
                """.trimIndent())

                // --- drop the legacy single-gear columns ---
                // Rebuild the table without them.
                db.execSQL("""
                    CREATE TABLE trips_new (
                        clientRecordId TEXT PRIMARY KEY NOT NULL,
                        serverId INTEGER,
                        tripDate TEXT NOT NULL,
                        landingSiteId INTEGER NOT NULL,
                        boatId INTEGER NOT NULL,
                        durationHours REAL NOT NULL,
                        numberOfFishers INTEGER NOT NULL,
                        fishingArea TEXT,
                        gpsLatitude REAL,
                        gpsLongitude REAL,
                        gpsAccuracyMeters REAL,
                        gpsRecordedAt INTEGER,
                        collectionId TEXT,
                        landingTime TEXT,
                        tripStartDate TEXT,
                        tripEndDate TEXT,
                        distanceOffshoreNm REAL,
                        fishingGroundLatitude REAL,
                        fishingGroundLongitude REAL,
                        mainTargetSpeciesId INTEGER,
                        mainBycatchSpeciesId INTEGER,
                        fishDiscarded INTEGER,
                        discardQuantityKg REAL,
                        discardReason TEXT,
                        soldAtLandingSite INTEGER,
                        mainBuyerTypeId INTEGER,
                        weatherCondition TEXT,
                        notes TEXT,
                        localState TEXT NOT NULL,
                        submitRequested INTEGER NOT NULL,
                        totalWeightKg REAL NOT NULL,
                        totalValueUsd REAL NOT NULL,
                        rejectionReason TEXT,
                        lastSyncError TEXT,
                        syncAttempts INTEGER NOT NULL,
                        deviceCreatedAt INTEGER NOT NULL,
                        updatedAt INTEGER NOT NULL
                    )
                """.trimIndent())
                // Copies every column the new shape keeps. The fourteen columns added above come
                // across holding NULL, while primaryGearId and secondaryGearId are left behind.
                db.execSQL("""
                    INSERT INTO trips_new (
                        clientRecordId, serverId, tripDate, landingSiteId, boatId,
                        durationHours, numberOfFishers, fishingArea,
                        gpsLatitude, gpsLongitude, gpsAccuracyMeters, gpsRecordedAt,
                        collectionId, landingTime, tripStartDate, tripEndDate,
                        distanceOffshoreNm, fishingGroundLatitude, fishingGroundLongitude,
                        mainTargetSpeciesId, mainBycatchSpeciesId, fishDiscarded,
                        discardQuantityKg, discardReason, soldAtLandingSite, mainBuyerTypeId,
                        weatherCondition, notes, localState, submitRequested,
                        totalWeightKg, totalValueUsd, rejectionReason, lastSyncError,
                        syncAttempts, deviceCreatedAt, updatedAt
                    )
                    SELECT
                        clientRecordId, serverId, tripDate, landingSiteId, boatId,
                        durationHours, numberOfFishers, fishingArea,
                        gpsLatitude, gpsLongitude, gpsAccuracyMeters, gpsRecordedAt,
                        collectionId, landingTime, tripStartDate, tripEndDate,
                        distanceOffshoreNm, fishingGroundLatitude, fishingGroundLongitude,
                        mainTargetSpeciesId, mainBycatchSpeciesId, fishDiscarded,
                        discardQuantityKg, discardReason, soldAtLandingSite, mainBuyerTypeId,
                        weatherCondition, notes, localState, submitRequested,
                        totalWeightKg, totalValueUsd, rejectionReason, lastSyncError,
                        syncAttempts, deviceCreatedAt, updatedAt
                    FROM trips
                """.trimIndent())
                // Must follow both trip_gear backfills, because they read columns that this drop
                // discards.
                db.execSQL("DROP TABLE trips")
                db.execSQL("ALTER TABLE trips_new RENAME TO trips")
                // The indexes went with the dropped table, so both are recreated on the renamed
                // one. The unique index repeats the uniqueness the primary key already gives.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_trips_clientRecordId ON trips(clientRecordId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_trips_localState ON trips(localState)")
            }
        }

        /** Add primaryGearId / secondaryGearId columns to the trips table. */
        val MIGRATION_4_5 = object : Migration(4, 5) {
            // Adds the two gear id columns back onto trips as nullable integers. Existing rows get
            // NULL, and the trip_gear rows made in 3 → 4 are left as they are.
            override fun migrate(db: SupportSQLiteDatabase) {
                listOf("primaryGearId INTEGER", "secondaryGearId INTEGER").forEach { col ->
                    db.execSQL("ALTER TABLE trips ADD COLUMN $col")
                }
            }
        }

        /**
         * Add region/district to ref_landing_sites, length/beam/owner to
         * ref_boats, and local/scientific names to ref_species.
         */
        val MIGRATION_5_6 = object : Migration(5, 6) {
            // Purely additive. Every new column is nullable, so no default or backfill is needed,
            // and existing reference rows read NULL.
            override fun migrate(db: SupportSQLiteDatabase) {
                listOf("region TEXT", "district TEXT").forEach { col ->
                    db.execSQL("ALTER TABLE ref_landing_sites ADD COLUMN $col")
                }
                listOf("lengthMeters REAL", "beamMeters REAL", "ownerName TEXT").forEach { col ->
                    db.execSQL("ALTER TABLE ref_boats ADD COLUMN $col")
                }
                // These two name columns are selected by name again in the 10 → 11 rebuild of
                // ref_species.
                listOf("localName TEXT", "scientificName TEXT").forEach { col ->
                    db.execSQL("ALTER TABLE ref_species ADD COLUMN $col")
                }
            }
        }

        /**
         * v6 → v7: rebuild `trips` with landingSiteId, boatId and
         * durationHours nullable and the new site/vessel columns added.
         *
         * SQLite can't ALTER a column from NOT NULL to NULL, so we do the
         * standard "rebuild table, copy data, drop, rename" dance.
         *
         * Also creates `ref_regions` + `ref_districts`.
         */
        val MIGRATION_6_7 = object : Migration(6, 7) {
            // The numbered steps must run in order: step 2 reads the old trips table, which step 3
            // drops.
            override fun migrate(db: SupportSQLiteDatabase) {
                // 1. Build the new table.
                db.execSQL("""
                    CREATE TABLE trips_v7 (
                        clientRecordId TEXT PRIMARY KEY NOT NULL,
                        serverId INTEGER,
                        tripDate TEXT NOT NULL,
                        landingSiteId INTEGER,
                        boatId INTEGER,
                        durationHours REAL,
                        numberOfFishers INTEGER NOT NULL,
                        primaryGearId INTEGER,
                        secondaryGearId INTEGER,
                        regionId INTEGER,
                        districtId INTEGER,
                        landingSiteNameTyped TEXT,
                        vesselType TEXT,
                        vesselTypeOther TEXT,
                        vesselLengthMeters REAL,
                        engineType TEXT,
                        engineHp INTEGER,
                        captainName TEXT,
                        fishingArea TEXT,
                        gpsLatitude REAL,
                        gpsLongitude REAL,
                        gpsAccuracyMeters REAL,
                        gpsRecordedAt INTEGER,
                        collectionId TEXT,
                        landingTime TEXT,
                        tripStartDate TEXT,
                        tripEndDate TEXT,
                        distanceOffshoreNm REAL,
                        fishingGroundLatitude REAL,
                        fishingGroundLongitude REAL,
                        mainTargetSpeciesId INTEGER,
                        mainBycatchSpeciesId INTEGER,
                        fishDiscarded INTEGER,
                        discardQuantityKg REAL,
                        discardReason TEXT,
                        soldAtLandingSite INTEGER,
                        mainBuyerTypeId INTEGER,
                        weatherCondition TEXT,
                        notes TEXT,
                        localState TEXT NOT NULL,
                        submitRequested INTEGER NOT NULL,
                        totalWeightKg REAL NOT NULL,
                        totalValueUsd REAL NOT NULL,
                        rejectionReason TEXT,
                        lastSyncError TEXT,
                        syncAttempts INTEGER NOT NULL,
                        deviceCreatedAt INTEGER NOT NULL,
                        updatedAt INTEGER NOT NULL
                    )
                """.trimIndent())

                // 2. Copy every existing row across, mapping NOT NULL values to
                //    nullable columns one-to-one.
                db.execSQL("""
                    INSERT INTO trips_v7 (
                        clientRecordId, serverId, tripDate, landingSiteId, boatId,
                        durationHours, numberOfFishers, primaryGearId, secondaryGearId,
                        fishingArea, gpsLatitude, gpsLongitude, gpsAccuracyMeters,
                        gpsRecordedAt, collectionId, landingTime, tripStartDate,
                        tripEndDate, distanceOffshoreNm, fishingGroundLatitude,
                        fishingGroundLongitude, mainTargetSpeciesId, mainBycatchSpeciesId,
                        fishDiscarded, discardQuantityKg, discardReason, soldAtLandingSite,
                        mainBuyerTypeId, weatherCondition, notes, localState,
                        submitRequested, totalWeightKg, totalValueUsd, rejectionReason,
                        lastSyncError, syncAttempts, deviceCreatedAt, updatedAt
                    )
                    SELECT
                        clientRecordId, serverId, tripDate, landingSiteId, boatId,
                        durationHours, numberOfFishers, primaryGearId, secondaryGearId,
                        fishingArea, gpsLatitude, gpsLongitude, gpsAccuracyMeters,
                        gpsRecordedAt, collectionId, landingTime, tripStartDate,
                        tripEndDate, distanceOffshoreNm, fishingGroundLatitude,
                        fishingGroundLongitude, mainTargetSpeciesId, mainBycatchSpeciesId,
                        fishDiscarded, discardQuantityKg, discardReason, soldAtLandingSite,
                        mainBuyerTypeId, weatherCondition, notes, localState,
                        submitRequested, totalWeightKg, totalValueUsd, rejectionReason,
                        lastSyncError, syncAttempts, deviceCreatedAt, updatedAt
                    FROM trips
                """.trimIndent())

                // 3. Swap tables.
                db.execSQL("DROP TABLE trips")
                // The nine new columns, regionId through captainName, are absent from the INSERT
                // list, so every carried-over trip holds NULL in them.
                db.execSQL("ALTER TABLE trips_v7 RENAME TO trips")
                // Both indexes are recreated because they were dropped with the old table.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_trips_clientRecordId ON trips(clientRecordId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_trips_localState ON trips(localState)")

                // 4. Reference tables for regions and districts.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS ref_regions (
                        id INTEGER PRIMARY KEY NOT NULL,
                        name TEXT NOT NULL,
                        code TEXT
                    )
                """.trimIndent())
                // regionId is required but declared without a foreign key, so the database does
                // not check it against ref_regions.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS ref_districts (
                        id INTEGER PRIMARY KEY NOT NULL,
                        regionId INTEGER NOT NULL,
                        name TEXT NOT NULL,
                        code TEXT
                    )
                """.trimIndent())
            }
        }

        /**
         * v7 → v8: two nullable TEXT columns, `catch_items.clientItemId`
         * and `trip_photos.catchItemClientId`.
         *
         * No backfill — pre-v8 rows just don't carry the keys.
         */
        val MIGRATION_7_8 = object : Migration(7, 8) {
            // Both columns are nullable, so SQLite adds them in place without rebuilding either
            // table.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE catch_items ADD COLUMN clientItemId TEXT")
                db.execSQL("ALTER TABLE trip_photos ADD COLUMN catchItemClientId TEXT")
            }
        }

        /**
         * v8 → v9: reset `permanentlyRejected`, `uploadAttempts` and
         * `lastUploadError` on rejected photos that have never been
         * uploaded, so they are retried.
         */
        val MIGRATION_8_9 = object : Migration(8, 9) {
            // Only photos that never uploaded are touched. A row with permanentlyRejected = 1 and
            // uploaded = 1 keeps its flag, its attempt count and its error.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("""
                    UPDATE trip_photos
                    SET permanentlyRejected = 0, uploadAttempts = 0, lastUploadError = NULL
                    WHERE permanentlyRejected = 1 AND uploaded = 0
                """.trimIndent())
            }
        }

        /**
         * v9 → v10: rebuild `trips` and `catch_items` with a trimmed column
         * set and drop trip_gear, trip_gear_species, field_observations and
         * buyer_types. New trip columns: startTime, endTime, gpsDeviceUsed,
         * landingDate, vesselBrand, vesselRegistration, propulsionType,
         * hullMaterial, remarks; catch_items gains avgLengthCm. Existing
         * trips and catch items are kept; rows lose the columns that no
         * longer exist.
         */
        val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("PRAGMA foreign_keys=OFF")

                // Rebuild `trips` with the new shape.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `trips_new` (
                        `clientRecordId` TEXT NOT NULL,
                        `serverId` INTEGER,
                        `tripDate` TEXT NOT NULL,
                        `startTime` TEXT,
                        `endTime` TEXT,
                        `gpsDeviceUsed` INTEGER,
                        `collectionId` TEXT,
                        `regionId` INTEGER,
                        `districtId` INTEGER,
                        `landingSiteId` INTEGER,
                        `landingSiteNameTyped` TEXT,
                        `landingDate` TEXT,
                        `gpsLatitude` REAL,
                        `gpsLongitude` REAL,
                        `gpsAccuracyMeters` REAL,
                        `gpsRecordedAt` INTEGER,
                        `vesselType` TEXT,
                        `vesselTypeOther` TEXT,
                        `vesselBrand` TEXT,
                        `vesselRegistration` TEXT,
                        `captainName` TEXT,
                        `propulsionType` TEXT,
                        `hullMaterial` TEXT,
                        `vesselLengthMeters` REAL,
                        `numberOfFishers` INTEGER NOT NULL,
                        `durationHours` REAL,
                        `primaryGearId` INTEGER,
                        `secondaryGearId` INTEGER,
                        `remarks` TEXT,
                        `localState` TEXT NOT NULL,
                        `submitRequested` INTEGER NOT NULL,
                        `totalWeightKg` REAL NOT NULL,
                        `totalValueUsd` REAL NOT NULL,
                        `rejectionReason` TEXT,
                        `lastSyncError` TEXT,
                        `syncAttempts` INTEGER NOT NULL,
                        `deviceCreatedAt` INTEGER NOT NULL,
                        `updatedAt` INTEGER NOT NULL,
                        PRIMARY KEY(`clientRecordId`)
                    )
                """.trimIndent())
                // Lists only the columns present in both shapes. The nine new columns, startTime
                // through remarks, come across as NULL. Columns such as fishingArea, notes,
                // weatherCondition, engineHp and the catch-summary fields added in 3 → 4 are
                // discarded.
                db.execSQL("""
                    INSERT INTO trips_new (
                        clientRecordId, serverId, tripDate, collectionId,
                        regionId, districtId, landingSiteId, landingSiteNameTyped,
                        gpsLatitude, gpsLongitude, gpsAccuracyMeters, gpsRecordedAt,
                        vesselType, vesselTypeOther, captainName, vesselLengthMeters,
                        numberOfFishers, durationHours,
                        primaryGearId, secondaryGearId,
                        localState, submitRequested, totalWeightKg, totalValueUsd,
                        rejectionReason, lastSyncError, syncAttempts,
                        deviceCreatedAt, updatedAt
                    )
                    SELECT
                        clientRecordId, serverId, tripDate, collectionId,
                        regionId, districtId, landingSiteId, landingSiteNameTyped,
                        gpsLatitude, gpsLongitude, gpsAccuracyMeters, gpsRecordedAt,
                        vesselType, vesselTypeOther, captainName, vesselLengthMeters,
                        numberOfFishers, durationHours,
                        primaryGearId, secondaryGearId,
                        localState, submitRequested, totalWeightKg, totalValueUsd,
                        rejectionReason, lastSyncError, syncAttempts,
                        deviceCreatedAt, updatedAt
                    FROM trips
                """.trimIndent())
                // The drop removes the old table's indexes, which is why the two CREATE INDEX
                // statements follow the rename.
                db.execSQL("DROP TABLE trips")
                db.execSQL("ALTER TABLE trips_new RENAME TO trips")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_trips_clientRecordId` ON `trips` (`clientRecordId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_trips_localState` ON `trips` (`localState`)")

                // Rebuild `catch_items` with the trimmed columns.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `catch_items_new` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `tripClientRecordId` TEXT NOT NULL,
                        `speciesId` INTEGER NOT NULL,
                        `speciesName` TEXT NOT NULL,
                        `speciesLocalName` TEXT,
                        `speciesScientificName` TEXT,
                        `weightKg` REAL NOT NULL,
                        `fishCount` INTEGER,
                        `clientItemId` TEXT,
                        `avgLengthCm` REAL,
                        `pricePerKg` REAL NOT NULL,
                        FOREIGN KEY(`tripClientRecordId`) REFERENCES `trips`(`clientRecordId`)
                            ON UPDATE NO ACTION ON DELETE CASCADE
                    )
                """.trimIndent())
                // Copies id values unchanged. avgLengthCm is not listed and starts as NULL, while
                // condition, soldQuantityKg, buyerId and buyerName from 3 → 4 are discarded.
                db.execSQL("""
                    INSERT INTO catch_items_new (
                        id, tripClientRecordId, speciesId, speciesName,
                        speciesLocalName, speciesScientificName,
                        weightKg, fishCount, clientItemId, pricePerKg
                    )
                    SELECT
                        id, tripClientRecordId, speciesId, speciesName,
                        speciesLocalName, speciesScientificName,
                        weightKg, fishCount, clientItemId, pricePerKg
                    FROM catch_items
                """.trimIndent())
                db.execSQL("DROP TABLE catch_items")
                db.execSQL("ALTER TABLE catch_items_new RENAME TO catch_items")
                // Index on the foreign-key column, recreated because it was dropped with the old
                // table.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_catch_items_tripClientRecordId` ON `catch_items` (`tripClientRecordId`)")

                // Drop tables no longer used by the slim schema.
                db.execSQL("DROP TABLE IF EXISTS trip_gear_species")
                // trip_gear goes after trip_gear_species, the table whose foreign key points at
                // it. IF EXISTS lets each drop succeed when the table is already absent.
                db.execSQL("DROP TABLE IF EXISTS trip_gear")
                db.execSQL("DROP TABLE IF EXISTS field_observations")
                db.execSQL("DROP TABLE IF EXISTS buyer_types")

                // Turns foreign-key enforcement back on after the rebuilds and drops above.
                db.execSQL("PRAGMA foreign_keys=ON")
            }
        }

        /**
         * v10 → v11: rebuild ref_species keeping only id, commonName,
         * localName, scientificName and averagePricePerKg.
         */
        val MIGRATION_10_11 = object : Migration(10, 11) {
            // Columns outside the five listed are discarded. The copy selects commonName and
            // averagePricePerKg by name, so the v10 table must already hold them or the INSERT
            // fails and the migration aborts.
            override fun migrate(db: SupportSQLiteDatabase) {
                // commonName is NOT NULL here, so a v10 row with a NULL commonName would make the
                // copy below fail.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `ref_species_new` (
                        `id` INTEGER NOT NULL,
                        `commonName` TEXT NOT NULL,
                        `localName` TEXT,
                        `scientificName` TEXT,
                        `averagePricePerKg` REAL,
                        PRIMARY KEY(`id`)
                    )
                """.trimIndent())
                db.execSQL("""
                    INSERT INTO ref_species_new (id, commonName, localName, scientificName, averagePricePerKg)
                    SELECT id, commonName, localName, scientificName, averagePricePerKg FROM ref_species
                """.trimIndent())
                // The only index on the rebuilt table is the primary key on id, declared in the
                // CREATE above, so nothing needs recreating after the swap.
                db.execSQL("DROP TABLE ref_species")
                db.execSQL("ALTER TABLE ref_species_new RENAME TO ref_species")
            }
        }

        /**
         * v11 → v12: `withdrawn` flag on cached gears, defaulting to 0.
         */
        val MIGRATION_11_12 = object : Migration(11, 12) {
            // ADD COLUMN with NOT NULL needs a default so that existing rows stay valid, and every
            // cached gear starts with withdrawn = 0.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "ALTER TABLE ref_gear ADD COLUMN withdrawn INTEGER NOT NULL DEFAULT 0",
                )
            }
        }

        /** Every migration, registered with the database builder. */
        val ALL_MIGRATIONS = arrayOf(
            MIGRATION_1_2,
            MIGRATION_2_3,
            MIGRATION_3_4,
            MIGRATION_4_5,
            MIGRATION_5_6,
            MIGRATION_6_7,
            MIGRATION_7_8,
            MIGRATION_8_9,
            MIGRATION_9_10,
            MIGRATION_10_11,
            MIGRATION_11_12,
        )

        /**
         * Double-checked creation. The first read skips locking once an instance exists, and the
         * synchronized block reads instance again, so two threads that both miss the fast path
         * still build only one database.
         */
        fun get(context: Context): AppDatabase {
            instance?.let { return it }
            return synchronized(this) {
                // Using applicationContext keeps the singleton from holding the Activity or
                // Service that called in. The spread operator passes the array as the vararg, and
                // also stores the built database before it is returned.
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "fisheries.db")
                    .addMigrations(*ALL_MIGRATIONS)
                    .build()
                    .also { instance = it }
            }
        }
    }
}
