/*
 * Defines the on-device SQLite schema (version 12) for fishing trips, their catch items and
 * photos, and six reference tables of landing sites, boats, species, gear, regions and districts.
 * Room calls the open delegate to create the tables on a fresh database, to enable foreign keys on
 * every open, and to compare each live table with the expected layout. The class also tells Room
 * which tables to watch for changes and which to empty in clearAllTables. It hands out one lazily
 * built instance each of the trip and reference DAOs.
 */
package sl.fisheries.collector.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Room's concrete AppDatabase: it supplies the schema and its validation, the list of watched
 * tables and the DAO instances, and holds no other state.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "NAME_SHADOWING", "UNNECESSARY_NOT_NULL_ASSERTION", "DEPRECATION")
internal class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on first call to tripDao(), then reused for the life of this database object; `this` is
   * passed so the DAO runs its queries through this database.
   */
  private val _tripDao: Lazy<TripDao> = lazy {
    TripDao_Impl(this)
  }

  /**
   * Same lazy single-instance pattern as _tripDao, serving referenceDao().
   */
  private val _referenceDao: Lazy<ReferenceDao> = lazy {
    ReferenceDao_Impl(this)
  }

  /**
   * The 12 is the schema version. The first hash string is the same value that createAllTables
   * writes into room_master_table, and Room compares the two when the database is opened.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(12,
        "015495cdea729eaaac1a7afb9e6fef3e", "b6da0eb912f22e88e81a4dcde8d25807") {
      // Every statement uses IF NOT EXISTS, so running this against a database that already has
      // some of the tables adds only the missing ones and keeps existing rows.
      public override fun createAllTables(connection: SQLiteConnection) {
        // clientRecordId is the TEXT primary key that catch_items and trip_photos point to.
        // serverId can be null, while localState, submitRequested, the two totals, syncAttempts
        // and both timestamps are NOT NULL, so an insert that leaves any of them null fails.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `trips` (`clientRecordId` TEXT NOT NULL, `serverId` INTEGER, `tripDate` TEXT NOT NULL, `startTime` TEXT, `endTime` TEXT, `gpsDeviceUsed` INTEGER, `collectionId` TEXT, `regionId` INTEGER, `districtId` INTEGER, `landingSiteId` INTEGER, `landingSiteNameTyped` TEXT, `landingDate` TEXT, `gpsLatitude` REAL, `gpsLongitude` REAL, `gpsAccuracyMeters` REAL, `gpsRecordedAt` INTEGER, `vesselType` TEXT, `vesselTypeOther` TEXT, `vesselBrand` TEXT, `vesselRegistration` TEXT, `captainName` TEXT, `propulsionType` TEXT, `hullMaterial` TEXT, `vesselLengthMeters` REAL, `numberOfFishers` INTEGER NOT NULL, `durationHours` REAL, `primaryGearId` INTEGER, `secondaryGearId` INTEGER, `remarks` TEXT, `localState` TEXT NOT NULL, `submitRequested` INTEGER NOT NULL, `totalWeightKg` REAL NOT NULL, `totalValueUsd` REAL NOT NULL, `rejectionReason` TEXT, `lastSyncError` TEXT, `syncAttempts` INTEGER NOT NULL, `deviceCreatedAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`clientRecordId`))")
        // This unique index covers the same column as the primary key. It must stay here and in
        // the expected index set in onValidateSchema, because removing it from only one side makes
        // validation fail.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_trips_clientRecordId` ON `trips` (`clientRecordId`)")
        // A non-unique index, so many trips can share a localState value and filters on that
        // column can use the index.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trips_localState` ON `trips` (`localState`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `catch_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tripClientRecordId` TEXT NOT NULL, `speciesId` INTEGER NOT NULL, `speciesName` TEXT NOT NULL, `speciesLocalName` TEXT, `speciesScientificName` TEXT, `weightKg` REAL NOT NULL, `fishCount` INTEGER, `clientItemId` TEXT, `avgLengthCm` REAL, `pricePerKg` REAL NOT NULL, FOREIGN KEY(`tripClientRecordId`) REFERENCES `trips`(`clientRecordId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Indexes the foreign-key column so that listing one trip's items, and the cascade delete
        // from trips, do not scan the whole table.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_catch_items_tripClientRecordId` ON `catch_items` (`tripClientRecordId`)")
        // Photos cascade with their trip in the same way catch items do. catchItemClientId has no
        // foreign key, so SQLite does not check it against catch_items.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `trip_photos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clientPhotoId` TEXT NOT NULL, `tripClientRecordId` TEXT NOT NULL, `catchItemClientId` TEXT, `localPath` TEXT NOT NULL, `kind` TEXT NOT NULL, `bytes` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `serverId` INTEGER, `uploadAttempts` INTEGER NOT NULL, `lastUploadError` TEXT, `permanentlyRejected` INTEGER NOT NULL, FOREIGN KEY(`tripClientRecordId`) REFERENCES `trips`(`clientRecordId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // A unique index, so a second row with an existing clientPhotoId breaks the constraint.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_trip_photos_clientPhotoId` ON `trip_photos` (`clientPhotoId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_photos_tripClientRecordId` ON `trip_photos` (`tripClientRecordId`)")
        // The reference tables use plain INTEGER NOT NULL primary keys with no AUTOINCREMENT, so
        // each row keeps the id it is inserted with. None of these tables declares foreign keys or
        // indexes.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ref_landing_sites` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `code` TEXT NOT NULL, `region` TEXT, `district` TEXT, `latitude` REAL, `longitude` REAL, PRIMARY KEY(`id`))")
        // landingSiteId is NOT NULL but is not declared as a foreign key, so SQLite does not check
        // that it matches a row in ref_landing_sites.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ref_boats` (`id` INTEGER NOT NULL, `boatCode` TEXT NOT NULL, `registrationNumber` TEXT, `landingSiteId` INTEGER NOT NULL, `boatType` TEXT NOT NULL, `lengthMeters` REAL, `beamMeters` REAL, `engineType` TEXT NOT NULL, `engineHp` INTEGER, `ownerName` TEXT, `status` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ref_species` (`id` INTEGER NOT NULL, `commonName` TEXT NOT NULL, `localName` TEXT, `scientificName` TEXT, `averagePricePerKg` REAL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ref_gear` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `withdrawn` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ref_regions` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `code` TEXT, PRIMARY KEY(`id`))")
        // regionId is stored without a foreign key to ref_regions, so a district can name a region
        // id that has no row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ref_districts` (`id` INTEGER NOT NULL, `regionId` INTEGER NOT NULL, `name` TEXT NOT NULL, `code` TEXT, PRIMARY KEY(`id`))")
        // Holds a single row, with id 42, that records the identity hash of the schema that
        // created the file.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed id keeps exactly one row. Calling createAllTables again
        // overwrites the row instead of adding another.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '015495cdea729eaaac1a7afb9e6fef3e')")
      }

      // Drops the nine entity tables and all their rows. room_master_table is not dropped, and IF
      // EXISTS makes each statement a no-op when its table is already absent.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `trips`")
        connection.execSQL("DROP TABLE IF EXISTS `catch_items`")
        connection.execSQL("DROP TABLE IF EXISTS `trip_photos`")
        connection.execSQL("DROP TABLE IF EXISTS `ref_landing_sites`")
        connection.execSQL("DROP TABLE IF EXISTS `ref_boats`")
        connection.execSQL("DROP TABLE IF EXISTS `ref_species`")
        connection.execSQL("DROP TABLE IF EXISTS `ref_gear`")
        connection.execSQL("DROP TABLE IF EXISTS `ref_regions`")
        connection.execSQL("DROP TABLE IF EXISTS `ref_districts`")
      }

      // Left empty, so a newly created database starts with all nine tables empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // SQLite turns foreign-key enforcement off by default and the setting applies per
      // connection, so it is switched on at every open. Without it, the ON DELETE CASCADE clauses
      // on catch_items and trip_photos would not run.
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Sets up change tracking on this connection, so writes to the tables listed in
        // createInvalidationTracker reach observers.
        internalInitInvalidationTracker(connection)
      }

      // Removes full-text-search sync triggers before a migration runs. None of the tables
      // declared here is an FTS table.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Nothing runs after a migration finishes.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each of the nine tables in a fixed order, it builds the expected TableInfo (columns,
      // foreign keys, indexes), reads the live one with TableInfo.read, and returns false at the
      // first table that differs, with text showing both. A true result means every table matched.
      // Any change to the DDL in createAllTables needs the matching change here, or opening the
      // database fails validation.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsTrips: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are name, declared type, notNull, position in the primary key (1
        // for the first key column, 0 for a column outside the key), default value (null here) and
        // the source flag. clientRecordId is therefore the single key column and must be NOT NULL.
        _columnsTrips.put("clientRecordId", TableInfo.Column("clientRecordId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("serverId", TableInfo.Column("serverId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("tripDate", TableInfo.Column("tripDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("startTime", TableInfo.Column("startTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("endTime", TableInfo.Column("endTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("gpsDeviceUsed", TableInfo.Column("gpsDeviceUsed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("collectionId", TableInfo.Column("collectionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("regionId", TableInfo.Column("regionId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("districtId", TableInfo.Column("districtId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("landingSiteId", TableInfo.Column("landingSiteId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("landingSiteNameTyped", TableInfo.Column("landingSiteNameTyped", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("landingDate", TableInfo.Column("landingDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("gpsLatitude", TableInfo.Column("gpsLatitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("gpsLongitude", TableInfo.Column("gpsLongitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("gpsAccuracyMeters", TableInfo.Column("gpsAccuracyMeters", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("gpsRecordedAt", TableInfo.Column("gpsRecordedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("vesselType", TableInfo.Column("vesselType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("vesselTypeOther", TableInfo.Column("vesselTypeOther", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("vesselBrand", TableInfo.Column("vesselBrand", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("vesselRegistration", TableInfo.Column("vesselRegistration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("captainName", TableInfo.Column("captainName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("propulsionType", TableInfo.Column("propulsionType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("hullMaterial", TableInfo.Column("hullMaterial", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("vesselLengthMeters", TableInfo.Column("vesselLengthMeters", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // notNull is true here to match `numberOfFishers INTEGER NOT NULL` in the CREATE
        // statement. If either side changes alone, the comparison for trips fails.
        _columnsTrips.put("numberOfFishers", TableInfo.Column("numberOfFishers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("durationHours", TableInfo.Column("durationHours", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("primaryGearId", TableInfo.Column("primaryGearId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("secondaryGearId", TableInfo.Column("secondaryGearId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("remarks", TableInfo.Column("remarks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("localState", TableInfo.Column("localState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("submitRequested", TableInfo.Column("submitRequested", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("totalWeightKg", TableInfo.Column("totalWeightKg", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("totalValueUsd", TableInfo.Column("totalValueUsd", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("rejectionReason", TableInfo.Column("rejectionReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("lastSyncError", TableInfo.Column("lastSyncError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("syncAttempts", TableInfo.Column("syncAttempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("deviceCreatedAt", TableInfo.Column("deviceCreatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // trips references no other table, so the expected foreign-key set stays empty.
        val _foreignKeysTrips: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTrips: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are name, unique flag, column list and sort orders. Both trips indexes
        // must match the CREATE INDEX statements by name, uniqueness and column.
        _indicesTrips.add(TableInfo.Index("index_trips_clientRecordId", true, listOf("clientRecordId"), listOf("ASC")))
        _indicesTrips.add(TableInfo.Index("index_trips_localState", false, listOf("localState"), listOf("ASC")))
        val _infoTrips: TableInfo = TableInfo("trips", _columnsTrips, _foreignKeysTrips, _indicesTrips)
        // Reads the table as it exists in the file, so the comparison on the next line is against
        // the actual database and not the declared DDL.
        val _existingTrips: TableInfo = TableInfo.read(connection, "trips")
        if (!_infoTrips.equals(_existingTrips)) {
          // The message is the table name with its entity class, then the expected TableInfo and
          // then the found one, so a mismatch such as a missing localState index shows up as a
          // difference between the two dumps.
          return RoomOpenDelegate.ValidationResult(false, """
              |trips(sl.fisheries.collector.data.local.TripEntity).
              | Expected:
              |""".trimMargin() + _infoTrips + """
              |
              | Found:
              |""".trimMargin() + _existingTrips)
        }
        val _columnsCatchItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCatchItems.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatchItems.put("tripClientRecordId", TableInfo.Column("tripClientRecordId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatchItems.put("speciesId", TableInfo.Column("speciesId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatchItems.put("speciesName", TableInfo.Column("speciesName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatchItems.put("speciesLocalName", TableInfo.Column("speciesLocalName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatchItems.put("speciesScientificName", TableInfo.Column("speciesScientificName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatchItems.put("weightKg", TableInfo.Column("weightKg", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatchItems.put("fishCount", TableInfo.Column("fishCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatchItems.put("clientItemId", TableInfo.Column("clientItemId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatchItems.put("avgLengthCm", TableInfo.Column("avgLengthCm", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCatchItems.put("pricePerKg", TableInfo.Column("pricePerKg", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCatchItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Arguments are the referenced table, the on-delete action, the on-update action, the
        // local columns and the referenced columns. This matches the ON DELETE CASCADE and ON
        // UPDATE NO ACTION clauses in the catch_items DDL.
        _foreignKeysCatchItems.add(TableInfo.ForeignKey("trips", "CASCADE", "NO ACTION", listOf("tripClientRecordId"), listOf("clientRecordId")))
        val _indicesCatchItems: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCatchItems.add(TableInfo.Index("index_catch_items_tripClientRecordId", false, listOf("tripClientRecordId"), listOf("ASC")))
        val _infoCatchItems: TableInfo = TableInfo("catch_items", _columnsCatchItems, _foreignKeysCatchItems, _indicesCatchItems)
        val _existingCatchItems: TableInfo = TableInfo.read(connection, "catch_items")
        if (!_infoCatchItems.equals(_existingCatchItems)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |catch_items(sl.fisheries.collector.data.local.CatchItemEntity).
              | Expected:
              |""".trimMargin() + _infoCatchItems + """
              |
              | Found:
              |""".trimMargin() + _existingCatchItems)
        }
        // trip_photos is checked against the same kind of expected layout, including the foreign
        // key to trips and both of its indexes.
        val _columnsTripPhotos: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTripPhotos.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTripPhotos.put("clientPhotoId", TableInfo.Column("clientPhotoId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTripPhotos.put("tripClientRecordId", TableInfo.Column("tripClientRecordId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTripPhotos.put("catchItemClientId", TableInfo.Column("catchItemClientId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTripPhotos.put("localPath", TableInfo.Column("localPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTripPhotos.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTripPhotos.put("bytes", TableInfo.Column("bytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTripPhotos.put("uploaded", TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTripPhotos.put("serverId", TableInfo.Column("serverId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTripPhotos.put("uploadAttempts", TableInfo.Column("uploadAttempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTripPhotos.put("lastUploadError", TableInfo.Column("lastUploadError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTripPhotos.put("permanentlyRejected", TableInfo.Column("permanentlyRejected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTripPhotos: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Same shape as the catch_items foreign key: photos cascade on trip delete, and updates to
        // trips.clientRecordId are not propagated.
        _foreignKeysTripPhotos.add(TableInfo.ForeignKey("trips", "CASCADE", "NO ACTION", listOf("tripClientRecordId"), listOf("clientRecordId")))
        val _indicesTripPhotos: MutableSet<TableInfo.Index> = mutableSetOf()
        // The unique flag is true here, matching CREATE UNIQUE INDEX on clientPhotoId, while the
        // index on tripClientRecordId on the next line is non-unique.
        _indicesTripPhotos.add(TableInfo.Index("index_trip_photos_clientPhotoId", true, listOf("clientPhotoId"), listOf("ASC")))
        _indicesTripPhotos.add(TableInfo.Index("index_trip_photos_tripClientRecordId", false, listOf("tripClientRecordId"), listOf("ASC")))
        val _infoTripPhotos: TableInfo = TableInfo("trip_photos", _columnsTripPhotos, _foreignKeysTripPhotos, _indicesTripPhotos)
        val _existingTripPhotos: TableInfo = TableInfo.read(connection, "trip_photos")
        if (!_infoTripPhotos.equals(_existingTripPhotos)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |trip_photos(sl.fisheries.collector.data.local.TripPhotoEntity).
              | Expected:
              |""".trimMargin() + _infoTripPhotos + """
              |
              | Found:
              |""".trimMargin() + _existingTripPhotos)
        }
        // The reference tables are expected to have no foreign keys and no indexes, so only their
        // columns and primary keys are compared.
        val _columnsRefLandingSites: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRefLandingSites.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefLandingSites.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefLandingSites.put("code", TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefLandingSites.put("region", TableInfo.Column("region", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefLandingSites.put("district", TableInfo.Column("district", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefLandingSites.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefLandingSites.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRefLandingSites: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRefLandingSites: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRefLandingSites: TableInfo = TableInfo("ref_landing_sites", _columnsRefLandingSites, _foreignKeysRefLandingSites, _indicesRefLandingSites)
        val _existingRefLandingSites: TableInfo = TableInfo.read(connection, "ref_landing_sites")
        if (!_infoRefLandingSites.equals(_existingRefLandingSites)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ref_landing_sites(sl.fisheries.collector.data.local.LandingSiteEntity).
              | Expected:
              |""".trimMargin() + _infoRefLandingSites + """
              |
              | Found:
              |""".trimMargin() + _existingRefLandingSites)
        }
        // boatCode, landingSiteId, boatType, engineType and status are required; the other boat
        // columns may be null.
        val _columnsRefBoats: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRefBoats.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefBoats.put("boatCode", TableInfo.Column("boatCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefBoats.put("registrationNumber", TableInfo.Column("registrationNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefBoats.put("landingSiteId", TableInfo.Column("landingSiteId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefBoats.put("boatType", TableInfo.Column("boatType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefBoats.put("lengthMeters", TableInfo.Column("lengthMeters", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefBoats.put("beamMeters", TableInfo.Column("beamMeters", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefBoats.put("engineType", TableInfo.Column("engineType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefBoats.put("engineHp", TableInfo.Column("engineHp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefBoats.put("ownerName", TableInfo.Column("ownerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefBoats.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRefBoats: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRefBoats: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRefBoats: TableInfo = TableInfo("ref_boats", _columnsRefBoats, _foreignKeysRefBoats, _indicesRefBoats)
        val _existingRefBoats: TableInfo = TableInfo.read(connection, "ref_boats")
        if (!_infoRefBoats.equals(_existingRefBoats)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ref_boats(sl.fisheries.collector.data.local.BoatEntity).
              | Expected:
              |""".trimMargin() + _infoRefBoats + """
              |
              | Found:
              |""".trimMargin() + _existingRefBoats)
        }
        // averagePricePerKg may be null, while catch_items.pricePerKg is NOT NULL.
        val _columnsRefSpecies: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRefSpecies.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefSpecies.put("commonName", TableInfo.Column("commonName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefSpecies.put("localName", TableInfo.Column("localName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefSpecies.put("scientificName", TableInfo.Column("scientificName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefSpecies.put("averagePricePerKg", TableInfo.Column("averagePricePerKg", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRefSpecies: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRefSpecies: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRefSpecies: TableInfo = TableInfo("ref_species", _columnsRefSpecies, _foreignKeysRefSpecies, _indicesRefSpecies)
        val _existingRefSpecies: TableInfo = TableInfo.read(connection, "ref_species")
        if (!_infoRefSpecies.equals(_existingRefSpecies)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ref_species(sl.fisheries.collector.data.local.SpeciesEntity).
              | Expected:
              |""".trimMargin() + _infoRefSpecies + """
              |
              | Found:
              |""".trimMargin() + _existingRefSpecies)
        }
        val _columnsRefGear: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRefGear.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefGear.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // withdrawn is a NOT NULL INTEGER column.
        _columnsRefGear.put("withdrawn", TableInfo.Column("withdrawn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRefGear: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRefGear: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRefGear: TableInfo = TableInfo("ref_gear", _columnsRefGear, _foreignKeysRefGear, _indicesRefGear)
        val _existingRefGear: TableInfo = TableInfo.read(connection, "ref_gear")
        if (!_infoRefGear.equals(_existingRefGear)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ref_gear(sl.fisheries.collector.data.local.GearEntity).
              | Expected:
              |""".trimMargin() + _infoRefGear + """
              |
              | Found:
              |""".trimMargin() + _existingRefGear)
        }
        val _columnsRefRegions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRefRegions.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefRegions.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefRegions.put("code", TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRefRegions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRefRegions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRefRegions: TableInfo = TableInfo("ref_regions", _columnsRefRegions, _foreignKeysRefRegions, _indicesRefRegions)
        val _existingRefRegions: TableInfo = TableInfo.read(connection, "ref_regions")
        if (!_infoRefRegions.equals(_existingRefRegions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ref_regions(sl.fisheries.collector.data.local.RegionEntity).
              | Expected:
              |""".trimMargin() + _infoRefRegions + """
              |
              | Found:
              |""".trimMargin() + _existingRefRegions)
        }
        // ref_districts is the last table checked, so reaching the final return means all nine
        // layouts matched.
        val _columnsRefDistricts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRefDistricts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefDistricts.put("regionId", TableInfo.Column("regionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefDistricts.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRefDistricts.put("code", TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRefDistricts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRefDistricts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRefDistricts: TableInfo = TableInfo("ref_districts", _columnsRefDistricts, _foreignKeysRefDistricts, _indicesRefDistricts)
        val _existingRefDistricts: TableInfo = TableInfo.read(connection, "ref_districts")
        if (!_infoRefDistricts.equals(_existingRefDistricts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ref_districts(sl.fisheries.collector.data.local.DistrictEntity).
              | Expected:
              |""".trimMargin() + _infoRefDistricts + """
              |
              | Found:
              |""".trimMargin() + _existingRefDistricts)
        }
        // All nine tables matched, so validation passes and no message is needed.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Both maps are empty because the schema has no FTS shadow tables and no views. The nine names
   * passed afterwards are the tables whose writes notify observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "trips", "catch_items",
        "trip_photos", "ref_landing_sites", "ref_boats", "ref_species", "ref_gear", "ref_regions",
        "ref_districts")
  }

  /**
   * Deletes the rows of all nine tables and keeps their structure. The flag is true because
   * catch_items and trip_photos declare foreign keys to trips.
   */
  public override fun clearAllTables() {
    super.performClear(true, "trips", "catch_items", "trip_photos", "ref_landing_sites", "ref_boats",
        "ref_species", "ref_gear", "ref_regions", "ref_districts")
  }

  /**
   * Maps each DAO interface to the type converter classes its implementation reports, so Room can
   * check that those converters are supplied when the database is built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(TripDao::class, TripDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ReferenceDao::class, ReferenceDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so this set is always empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No automatic migrations are defined, so the returned list is always empty whatever specs are
   * passed in.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the one TripDao built by _tripDao, creating it on the first call.
   */
  public override fun tripDao(): TripDao = _tripDao.value

  /**
   * Returns the one ReferenceDao built by _referenceDao, creating it on the first call.
   */
  public override fun referenceDao(): ReferenceDao = _referenceDao.value
}
