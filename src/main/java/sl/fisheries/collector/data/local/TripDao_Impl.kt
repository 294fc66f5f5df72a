/*
 * Stores and reads fishing trips, their catch items and their photos in a local SQLite database
 * through Room, implementing TripDao. Writes go through prebuilt insert, update and upsert
 * adapters or through hand-bound SQL, each run by performSuspending on a database connection. Trip
 * reads load the trips rows first and collect their clientRecordId keys. They then batch-load
 * catch_items and trip_photos for those keys with IN queries, rewind, and assemble TripWithCatch
 * objects. Flow-returning methods rerun their whole query whenever a watched table changes. Sync
 * code moves trips and photos through their states with the mark methods and applyServerStatus,
 * keyed by clientRecordId or photo id.
 */
package sl.fisheries.collector.data.local

import androidx.collection.ArrayMap
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchArrayMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * The suppressed inspections concern naming and style of the members below and have no effect at
 * runtime.
 */
@Suppress(names = ["RedundantVisibilityModifier", "RedundantUnitReturnType", "RemoveRedundantQualifierName", "unused", "ObjectPropertyName", "UnusedImport", "ObjectLiteralToLambda", "UnnecessaryVariable", "SelfAssignment", "UNCHECKED_CAST", "LocalVariableName", "RedundantToStringCall"])
public class TripDao_Impl(
  __db: RoomDatabase,
) : TripDao {
  /**
   * Database handle used by every performSuspending, performInTransactionSuspending and createFlow
   * call in this class; it is assigned once in init from the constructor argument of the same
   * name.
   */
  private val __db: RoomDatabase

  /**
   * A single converter instance writes LocalState as text through fromState and reads it back
   * through toState. Every localState column, bound state argument and IN list goes through it, so
   * stored state text is whatever fromState returns.
   */
  private val __converters: Converters = Converters()

  /**
   * Inserts catch_items rows and is reused by insertCatchItems. Because the statement is INSERT OR
   * ABORT, a clash on a unique column fails the statement with an error instead of replacing the
   * existing row.
   */
  private val __insertAdapterOfCatchItemEntity: EntityInsertAdapter<CatchItemEntity>

  /**
   * Inserts one trip_photos row and can hand back the new rowid; insertPhoto uses it.
   */
  private val __insertAdapterOfTripPhotoEntity: EntityInsertAdapter<TripPhotoEntity>

  /**
   * Rewrites an existing trips row located by clientRecordId; updateTrip uses it. A trip with no
   * matching row changes nothing.
   */
  private val __updateAdapterOfTripEntity: EntityDeleteOrUpdateAdapter<TripEntity>

  /**
   * Pairs an insert adapter with an update adapter so that upsertTrip can either add a new trip or
   * overwrite the existing one with the same key.
   */
  private val __upsertAdapterOfTripEntity: EntityUpsertAdapter<TripEntity>
  /**
   * The constructor parameter shadows the field, hence the explicit this. assignment. Each adapter
   * holds only SQL text and a bind function; statements are prepared later against whatever
   * connection the calling method receives.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfCatchItemEntity = object : EntityInsertAdapter<CatchItemEntity>() {
      // The id placeholder is wrapped in nullif(?, 0), so an entity whose id is 0 binds NULL and
      // SQLite assigns a fresh rowid. For example, id 0 produces a new row with the next rowid,
      // while id 5 inserts with 5 and aborts if 5 already exists.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `catch_items` (`id`,`tripClientRecordId`,`speciesId`,`speciesName`,`speciesLocalName`,`speciesScientificName`,`weightKg`,`fishCount`,`clientItemId`,`avgLengthCm`,`pricePerKg`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      // Values are bound in the exact column order of the INSERT. Positions are 1-based and must
      // move in step with the column list if a column is added or reordered.
      protected override fun bind(statement: SQLiteStatement, entity: CatchItemEntity) {
        // The raw id is bound as-is; the nullif in the SQL turns 0 into NULL.
        statement.bindLong(1, entity.id)
        // tripClientRecordId ties the item to trips.clientRecordId and is the key the catch-item
        // relationship fetcher groups by.
        statement.bindText(2, entity.tripClientRecordId)
        statement.bindLong(3, entity.speciesId)
        statement.bindText(4, entity.speciesName)
        // Each nullable property is read into a local once and then bound either as NULL or as its
        // value, which keeps SQL NULL distinct from empty text or zero.
        val _tmpSpeciesLocalName: String? = entity.speciesLocalName
        if (_tmpSpeciesLocalName == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpSpeciesLocalName)
        }
        val _tmpSpeciesScientificName: String? = entity.speciesScientificName
        if (_tmpSpeciesScientificName == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpSpeciesScientificName)
        }
        // weightKg and pricePerKg are non-null and are always bound as doubles.
        statement.bindDouble(7, entity.weightKg)
        // fishCount is Int? in the entity. SQLite integers are bound as 64-bit, so a present value
        // is widened with toLong.
        val _tmpFishCount: Int? = entity.fishCount
        if (_tmpFishCount == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpFishCount.toLong())
        }
        val _tmpClientItemId: String? = entity.clientItemId
        if (_tmpClientItemId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpClientItemId)
        }
        val _tmpAvgLengthCm: Double? = entity.avgLengthCm
        if (_tmpAvgLengthCm == null) {
          statement.bindNull(10)
        } else {
          statement.bindDouble(10, _tmpAvgLengthCm)
        }
        statement.bindDouble(11, entity.pricePerKg)
      }
    }
    this.__insertAdapterOfTripPhotoEntity = object : EntityInsertAdapter<TripPhotoEntity>() {
      // The same nullif(?, 0) rule as for catch items applies here. A photo with id 0 gets a new
      // rowid, which insertPhoto returns to the caller.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `trip_photos` (`id`,`clientPhotoId`,`tripClientRecordId`,`catchItemClientId`,`localPath`,`kind`,`bytes`,`uploaded`,`serverId`,`uploadAttempts`,`lastUploadError`,`permanentlyRejected`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

      // Twelve parameters are bound in column order. clientPhotoId, tripClientRecordId, localPath
      // and kind are non-null text.
      protected override fun bind(statement: SQLiteStatement, entity: TripPhotoEntity) {
        statement.bindLong(1, entity.id)
        // clientPhotoId is bound as plain text next to the numeric id.
        statement.bindText(2, entity.clientPhotoId)
        statement.bindText(3, entity.tripClientRecordId)
        val _tmpCatchItemClientId: String? = entity.catchItemClientId
        if (_tmpCatchItemClientId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpCatchItemClientId)
        }
        // localPath and kind are non-null and always bound as text.
        statement.bindText(5, entity.localPath)
        statement.bindText(6, entity.kind)
        statement.bindLong(7, entity.bytes)
        // Booleans are stored as integers, true as 1 and false as 0. The photo queries later
        // filter on exactly these values, with uploaded = 0 and permanentlyRejected = 0.
        statement.bindLong(8, if (entity.uploaded) 1L else 0L)
        val _tmpServerId: Long? = entity.serverId
        if (_tmpServerId == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpServerId)
        }
        // uploadAttempts is an Int widened to Long; markPhotoFailed later increments it directly
        // in SQL.
        statement.bindLong(10, entity.uploadAttempts.toLong())
        val _tmpLastUploadError: String? = entity.lastUploadError
        if (_tmpLastUploadError == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpLastUploadError)
        }
        // permanentlyRejected uses the same 1/0 encoding; a stored 1 keeps the photo out of
        // pendingPhotos and its count.
        statement.bindLong(12, if (entity.permanentlyRejected) 1L else 0L)
      }
    }
    this.__updateAdapterOfTripEntity = object : EntityDeleteOrUpdateAdapter<TripEntity>() {
      // The SET list writes all 38 columns, including clientRecordId itself. The WHERE clause
      // binds clientRecordId again as parameter 39, so the row is located by the entity's own key.
      // UPDATE OR ABORT makes a constraint violation fail the statement.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `trips` SET `clientRecordId` = ?,`serverId` = ?,`tripDate` = ?,`startTime` = ?,`endTime` = ?,`gpsDeviceUsed` = ?,`collectionId` = ?,`regionId` = ?,`districtId` = ?,`landingSiteId` = ?,`landingSiteNameTyped` = ?,`landingDate` = ?,`gpsLatitude` = ?,`gpsLongitude` = ?,`gpsAccuracyMeters` = ?,`gpsRecordedAt` = ?,`vesselType` = ?,`vesselTypeOther` = ?,`vesselBrand` = ?,`vesselRegistration` = ?,`captainName` = ?,`propulsionType` = ?,`hullMaterial` = ?,`vesselLengthMeters` = ?,`numberOfFishers` = ?,`durationHours` = ?,`primaryGearId` = ?,`secondaryGearId` = ?,`remarks` = ?,`localState` = ?,`submitRequested` = ?,`totalWeightKg` = ?,`totalValueUsd` = ?,`rejectionReason` = ?,`lastSyncError` = ?,`syncAttempts` = ?,`deviceCreatedAt` = ?,`updatedAt` = ? WHERE `clientRecordId` = ?"

      // Parameters 1 to 38 follow the SET order and parameter 39 is the WHERE key. The three trips
      // bind functions in init share this column order, so a column change must be made in all of
      // them.
      protected override fun bind(statement: SQLiteStatement, entity: TripEntity) {
        statement.bindText(1, entity.clientRecordId)
        val _tmpServerId: Long? = entity.serverId
        if (_tmpServerId == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpServerId)
        }
        // tripDate is non-null text. The date queries match it exactly, and the reads sort by this
        // text, so descending order is chronological only if the stored format sorts correctly as
        // text.
        statement.bindText(3, entity.tripDate)
        val _tmpStartTime: String? = entity.startTime
        if (_tmpStartTime == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpStartTime)
        }
        val _tmpEndTime: String? = entity.endTime
        if (_tmpEndTime == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpEndTime)
        }
        // gpsDeviceUsed is a nullable Boolean stored in three states: true becomes 1, false
        // becomes 0 and null becomes NULL.
        val _tmp: Int? = entity.gpsDeviceUsed?.let { if (it) 1 else 0 }
        if (_tmp == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmp.toLong())
        }
        val _tmpCollectionId: String? = entity.collectionId
        if (_tmpCollectionId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpCollectionId)
        }
        val _tmpRegionId: Long? = entity.regionId
        if (_tmpRegionId == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpRegionId)
        }
        val _tmpDistrictId: Long? = entity.districtId
        if (_tmpDistrictId == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpDistrictId)
        }
        val _tmpLandingSiteId: Long? = entity.landingSiteId
        if (_tmpLandingSiteId == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpLandingSiteId)
        }
        val _tmpLandingSiteNameTyped: String? = entity.landingSiteNameTyped
        if (_tmpLandingSiteNameTyped == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpLandingSiteNameTyped)
        }
        val _tmpLandingDate: String? = entity.landingDate
        if (_tmpLandingDate == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpLandingDate)
        }
        // The GPS fields are nullable doubles and nullable longs; an absent reading is stored as
        // NULL rather than as 0.
        val _tmpGpsLatitude: Double? = entity.gpsLatitude
        if (_tmpGpsLatitude == null) {
          statement.bindNull(13)
        } else {
          statement.bindDouble(13, _tmpGpsLatitude)
        }
        val _tmpGpsLongitude: Double? = entity.gpsLongitude
        if (_tmpGpsLongitude == null) {
          statement.bindNull(14)
        } else {
          statement.bindDouble(14, _tmpGpsLongitude)
        }
        val _tmpGpsAccuracyMeters: Double? = entity.gpsAccuracyMeters
        if (_tmpGpsAccuracyMeters == null) {
          statement.bindNull(15)
        } else {
          statement.bindDouble(15, _tmpGpsAccuracyMeters)
        }
        val _tmpGpsRecordedAt: Long? = entity.gpsRecordedAt
        if (_tmpGpsRecordedAt == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpGpsRecordedAt)
        }
        val _tmpVesselType: String? = entity.vesselType
        if (_tmpVesselType == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpVesselType)
        }
        val _tmpVesselTypeOther: String? = entity.vesselTypeOther
        if (_tmpVesselTypeOther == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpVesselTypeOther)
        }
        val _tmpVesselBrand: String? = entity.vesselBrand
        if (_tmpVesselBrand == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpVesselBrand)
        }
        val _tmpVesselRegistration: String? = entity.vesselRegistration
        if (_tmpVesselRegistration == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpVesselRegistration)
        }
        val _tmpCaptainName: String? = entity.captainName
        if (_tmpCaptainName == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpCaptainName)
        }
        val _tmpPropulsionType: String? = entity.propulsionType
        if (_tmpPropulsionType == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpPropulsionType)
        }
        val _tmpHullMaterial: String? = entity.hullMaterial
        if (_tmpHullMaterial == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpHullMaterial)
        }
        val _tmpVesselLengthMeters: Double? = entity.vesselLengthMeters
        if (_tmpVesselLengthMeters == null) {
          statement.bindNull(24)
        } else {
          statement.bindDouble(24, _tmpVesselLengthMeters)
        }
        // numberOfFishers is a non-null Int widened to Long.
        statement.bindLong(25, entity.numberOfFishers.toLong())
        val _tmpDurationHours: Double? = entity.durationHours
        if (_tmpDurationHours == null) {
          statement.bindNull(26)
        } else {
          statement.bindDouble(26, _tmpDurationHours)
        }
        val _tmpPrimaryGearId: Long? = entity.primaryGearId
        if (_tmpPrimaryGearId == null) {
          statement.bindNull(27)
        } else {
          statement.bindLong(27, _tmpPrimaryGearId)
        }
        val _tmpSecondaryGearId: Long? = entity.secondaryGearId
        if (_tmpSecondaryGearId == null) {
          statement.bindNull(28)
        } else {
          statement.bindLong(28, _tmpSecondaryGearId)
        }
        val _tmpRemarks: String? = entity.remarks
        if (_tmpRemarks == null) {
          statement.bindNull(29)
        } else {
          statement.bindText(29, _tmpRemarks)
        }
        // localState is stored as the text from Converters.fromState. The string literals in
        // pendingBatch, observePendingCount, observeVerifiedCount and the date queries are
        // compared against this text.
        statement.bindText(30, __converters.fromState(entity.localState))
        // submitRequested is stored as 1 or 0.
        statement.bindLong(31, if (entity.submitRequested) 1L else 0L)
        statement.bindDouble(32, entity.totalWeightKg)
        statement.bindDouble(33, entity.totalValueUsd)
        val _tmpRejectionReason: String? = entity.rejectionReason
        if (_tmpRejectionReason == null) {
          statement.bindNull(34)
        } else {
          statement.bindText(34, _tmpRejectionReason)
        }
        val _tmpLastSyncError: String? = entity.lastSyncError
        if (_tmpLastSyncError == null) {
          statement.bindNull(35)
        } else {
          statement.bindText(35, _tmpLastSyncError)
        }
        // syncAttempts is non-null; markSynced resets it to 0 and markFailed adds 1 to it in SQL.
        statement.bindLong(36, entity.syncAttempts.toLong())
        // deviceCreatedAt orders trips inside observeAll and is the sole ordering key for
        // pendingBatch, so it decides which trips sync first.
        statement.bindLong(37, entity.deviceCreatedAt)
        statement.bindLong(38, entity.updatedAt)
        // Parameter 39 repeats clientRecordId for the WHERE clause.
        statement.bindText(39, entity.clientRecordId)
      }
    }
    // Room's EntityUpsertAdapter first runs the insert. If that fails with a unique-constraint
    // conflict, it runs the update instead. So upsertTrip either creates the row or overwrites
    // every column of the row with the same clientRecordId.
    this.__upsertAdapterOfTripEntity = EntityUpsertAdapter<TripEntity>(object :
        EntityInsertAdapter<TripEntity>() {
      // This is a plain INSERT without an OR clause, so a key conflict raises the error the upsert
      // adapter relies on to switch to its update path. clientRecordId is text and is bound
      // directly, with no nullif.
      protected override fun createQuery(): String =
          "INSERT INTO `trips` (`clientRecordId`,`serverId`,`tripDate`,`startTime`,`endTime`,`gpsDeviceUsed`,`collectionId`,`regionId`,`districtId`,`landingSiteId`,`landingSiteNameTyped`,`landingDate`,`gpsLatitude`,`gpsLongitude`,`gpsAccuracyMeters`,`gpsRecordedAt`,`vesselType`,`vesselTypeOther`,`vesselBrand`,`vesselRegistration`,`captainName`,`propulsionType`,`hullMaterial`,`vesselLengthMeters`,`numberOfFishers`,`durationHours`,`primaryGearId`,`secondaryGearId`,`remarks`,`localState`,`submitRequested`,`totalWeightKg`,`totalValueUsd`,`rejectionReason`,`lastSyncError`,`syncAttempts`,`deviceCreatedAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds 38 values; unlike the update binders, there is no WHERE parameter.
      protected override fun bind(statement: SQLiteStatement, entity: TripEntity) {
        statement.bindText(1, entity.clientRecordId)
        val _tmpServerId: Long? = entity.serverId
        if (_tmpServerId == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpServerId)
        }
        statement.bindText(3, entity.tripDate)
        val _tmpStartTime: String? = entity.startTime
        if (_tmpStartTime == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpStartTime)
        }
        val _tmpEndTime: String? = entity.endTime
        if (_tmpEndTime == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpEndTime)
        }
        val _tmp: Int? = entity.gpsDeviceUsed?.let { if (it) 1 else 0 }
        if (_tmp == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmp.toLong())
        }
        val _tmpCollectionId: String? = entity.collectionId
        if (_tmpCollectionId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpCollectionId)
        }
        val _tmpRegionId: Long? = entity.regionId
        if (_tmpRegionId == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpRegionId)
        }
        val _tmpDistrictId: Long? = entity.districtId
        if (_tmpDistrictId == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpDistrictId)
        }
        val _tmpLandingSiteId: Long? = entity.landingSiteId
        if (_tmpLandingSiteId == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpLandingSiteId)
        }
        val _tmpLandingSiteNameTyped: String? = entity.landingSiteNameTyped
        if (_tmpLandingSiteNameTyped == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpLandingSiteNameTyped)
        }
        val _tmpLandingDate: String? = entity.landingDate
        if (_tmpLandingDate == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpLandingDate)
        }
        val _tmpGpsLatitude: Double? = entity.gpsLatitude
        if (_tmpGpsLatitude == null) {
          statement.bindNull(13)
        } else {
          statement.bindDouble(13, _tmpGpsLatitude)
        }
        val _tmpGpsLongitude: Double? = entity.gpsLongitude
        if (_tmpGpsLongitude == null) {
          statement.bindNull(14)
        } else {
          statement.bindDouble(14, _tmpGpsLongitude)
        }
        val _tmpGpsAccuracyMeters: Double? = entity.gpsAccuracyMeters
        if (_tmpGpsAccuracyMeters == null) {
          statement.bindNull(15)
        } else {
          statement.bindDouble(15, _tmpGpsAccuracyMeters)
        }
        val _tmpGpsRecordedAt: Long? = entity.gpsRecordedAt
        if (_tmpGpsRecordedAt == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpGpsRecordedAt)
        }
        val _tmpVesselType: String? = entity.vesselType
        if (_tmpVesselType == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpVesselType)
        }
        val _tmpVesselTypeOther: String? = entity.vesselTypeOther
        if (_tmpVesselTypeOther == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpVesselTypeOther)
        }
        val _tmpVesselBrand: String? = entity.vesselBrand
        if (_tmpVesselBrand == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpVesselBrand)
        }
        val _tmpVesselRegistration: String? = entity.vesselRegistration
        if (_tmpVesselRegistration == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpVesselRegistration)
        }
        val _tmpCaptainName: String? = entity.captainName
        if (_tmpCaptainName == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpCaptainName)
        }
        val _tmpPropulsionType: String? = entity.propulsionType
        if (_tmpPropulsionType == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpPropulsionType)
        }
        val _tmpHullMaterial: String? = entity.hullMaterial
        if (_tmpHullMaterial == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpHullMaterial)
        }
        val _tmpVesselLengthMeters: Double? = entity.vesselLengthMeters
        if (_tmpVesselLengthMeters == null) {
          statement.bindNull(24)
        } else {
          statement.bindDouble(24, _tmpVesselLengthMeters)
        }
        statement.bindLong(25, entity.numberOfFishers.toLong())
        val _tmpDurationHours: Double? = entity.durationHours
        if (_tmpDurationHours == null) {
          statement.bindNull(26)
        } else {
          statement.bindDouble(26, _tmpDurationHours)
        }
        val _tmpPrimaryGearId: Long? = entity.primaryGearId
        if (_tmpPrimaryGearId == null) {
          statement.bindNull(27)
        } else {
          statement.bindLong(27, _tmpPrimaryGearId)
        }
        val _tmpSecondaryGearId: Long? = entity.secondaryGearId
        if (_tmpSecondaryGearId == null) {
          statement.bindNull(28)
        } else {
          statement.bindLong(28, _tmpSecondaryGearId)
        }
        val _tmpRemarks: String? = entity.remarks
        if (_tmpRemarks == null) {
          statement.bindNull(29)
        } else {
          statement.bindText(29, _tmpRemarks)
        }
        // The state is written as the same converter text as in the update binders, so both upsert
        // paths store identical values.
        statement.bindText(30, __converters.fromState(entity.localState))
        statement.bindLong(31, if (entity.submitRequested) 1L else 0L)
        statement.bindDouble(32, entity.totalWeightKg)
        statement.bindDouble(33, entity.totalValueUsd)
        val _tmpRejectionReason: String? = entity.rejectionReason
        if (_tmpRejectionReason == null) {
          statement.bindNull(34)
        } else {
          statement.bindText(34, _tmpRejectionReason)
        }
        val _tmpLastSyncError: String? = entity.lastSyncError
        if (_tmpLastSyncError == null) {
          statement.bindNull(35)
        } else {
          statement.bindText(35, _tmpLastSyncError)
        }
        statement.bindLong(36, entity.syncAttempts.toLong())
        statement.bindLong(37, entity.deviceCreatedAt)
        statement.bindLong(38, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<TripEntity>() {
      // This is the update half of the upsert. It has the same SET list and WHERE key as
      // __updateAdapterOfTripEntity, but uses plain UPDATE without OR ABORT.
      protected override fun createQuery(): String =
          "UPDATE `trips` SET `clientRecordId` = ?,`serverId` = ?,`tripDate` = ?,`startTime` = ?,`endTime` = ?,`gpsDeviceUsed` = ?,`collectionId` = ?,`regionId` = ?,`districtId` = ?,`landingSiteId` = ?,`landingSiteNameTyped` = ?,`landingDate` = ?,`gpsLatitude` = ?,`gpsLongitude` = ?,`gpsAccuracyMeters` = ?,`gpsRecordedAt` = ?,`vesselType` = ?,`vesselTypeOther` = ?,`vesselBrand` = ?,`vesselRegistration` = ?,`captainName` = ?,`propulsionType` = ?,`hullMaterial` = ?,`vesselLengthMeters` = ?,`numberOfFishers` = ?,`durationHours` = ?,`primaryGearId` = ?,`secondaryGearId` = ?,`remarks` = ?,`localState` = ?,`submitRequested` = ?,`totalWeightKg` = ?,`totalValueUsd` = ?,`rejectionReason` = ?,`lastSyncError` = ?,`syncAttempts` = ?,`deviceCreatedAt` = ?,`updatedAt` = ? WHERE `clientRecordId` = ?"

      // Uses the same 39-parameter layout as the standalone update binder.
      protected override fun bind(statement: SQLiteStatement, entity: TripEntity) {
        statement.bindText(1, entity.clientRecordId)
        val _tmpServerId: Long? = entity.serverId
        if (_tmpServerId == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpServerId)
        }
        statement.bindText(3, entity.tripDate)
        val _tmpStartTime: String? = entity.startTime
        if (_tmpStartTime == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpStartTime)
        }
        val _tmpEndTime: String? = entity.endTime
        if (_tmpEndTime == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpEndTime)
        }
        val _tmp: Int? = entity.gpsDeviceUsed?.let { if (it) 1 else 0 }
        if (_tmp == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmp.toLong())
        }
        val _tmpCollectionId: String? = entity.collectionId
        if (_tmpCollectionId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpCollectionId)
        }
        val _tmpRegionId: Long? = entity.regionId
        if (_tmpRegionId == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpRegionId)
        }
        val _tmpDistrictId: Long? = entity.districtId
        if (_tmpDistrictId == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpDistrictId)
        }
        val _tmpLandingSiteId: Long? = entity.landingSiteId
        if (_tmpLandingSiteId == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpLandingSiteId)
        }
        val _tmpLandingSiteNameTyped: String? = entity.landingSiteNameTyped
        if (_tmpLandingSiteNameTyped == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpLandingSiteNameTyped)
        }
        val _tmpLandingDate: String? = entity.landingDate
        if (_tmpLandingDate == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpLandingDate)
        }
        val _tmpGpsLatitude: Double? = entity.gpsLatitude
        if (_tmpGpsLatitude == null) {
          statement.bindNull(13)
        } else {
          statement.bindDouble(13, _tmpGpsLatitude)
        }
        val _tmpGpsLongitude: Double? = entity.gpsLongitude
        if (_tmpGpsLongitude == null) {
          statement.bindNull(14)
        } else {
          statement.bindDouble(14, _tmpGpsLongitude)
        }
        val _tmpGpsAccuracyMeters: Double? = entity.gpsAccuracyMeters
        if (_tmpGpsAccuracyMeters == null) {
          statement.bindNull(15)
        } else {
          statement.bindDouble(15, _tmpGpsAccuracyMeters)
        }
        val _tmpGpsRecordedAt: Long? = entity.gpsRecordedAt
        if (_tmpGpsRecordedAt == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpGpsRecordedAt)
        }
        val _tmpVesselType: String? = entity.vesselType
        if (_tmpVesselType == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpVesselType)
        }
        val _tmpVesselTypeOther: String? = entity.vesselTypeOther
        if (_tmpVesselTypeOther == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpVesselTypeOther)
        }
        val _tmpVesselBrand: String? = entity.vesselBrand
        if (_tmpVesselBrand == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpVesselBrand)
        }
        val _tmpVesselRegistration: String? = entity.vesselRegistration
        if (_tmpVesselRegistration == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpVesselRegistration)
        }
        val _tmpCaptainName: String? = entity.captainName
        if (_tmpCaptainName == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpCaptainName)
        }
        val _tmpPropulsionType: String? = entity.propulsionType
        if (_tmpPropulsionType == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpPropulsionType)
        }
        val _tmpHullMaterial: String? = entity.hullMaterial
        if (_tmpHullMaterial == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpHullMaterial)
        }
        val _tmpVesselLengthMeters: Double? = entity.vesselLengthMeters
        if (_tmpVesselLengthMeters == null) {
          statement.bindNull(24)
        } else {
          statement.bindDouble(24, _tmpVesselLengthMeters)
        }
        statement.bindLong(25, entity.numberOfFishers.toLong())
        val _tmpDurationHours: Double? = entity.durationHours
        if (_tmpDurationHours == null) {
          statement.bindNull(26)
        } else {
          statement.bindDouble(26, _tmpDurationHours)
        }
        val _tmpPrimaryGearId: Long? = entity.primaryGearId
        if (_tmpPrimaryGearId == null) {
          statement.bindNull(27)
        } else {
          statement.bindLong(27, _tmpPrimaryGearId)
        }
        val _tmpSecondaryGearId: Long? = entity.secondaryGearId
        if (_tmpSecondaryGearId == null) {
          statement.bindNull(28)
        } else {
          statement.bindLong(28, _tmpSecondaryGearId)
        }
        val _tmpRemarks: String? = entity.remarks
        if (_tmpRemarks == null) {
          statement.bindNull(29)
        } else {
          statement.bindText(29, _tmpRemarks)
        }
        statement.bindText(30, __converters.fromState(entity.localState))
        statement.bindLong(31, if (entity.submitRequested) 1L else 0L)
        statement.bindDouble(32, entity.totalWeightKg)
        statement.bindDouble(33, entity.totalValueUsd)
        val _tmpRejectionReason: String? = entity.rejectionReason
        if (_tmpRejectionReason == null) {
          statement.bindNull(34)
        } else {
          statement.bindText(34, _tmpRejectionReason)
        }
        val _tmpLastSyncError: String? = entity.lastSyncError
        if (_tmpLastSyncError == null) {
          statement.bindNull(35)
        } else {
          statement.bindText(35, _tmpLastSyncError)
        }
        statement.bindLong(36, entity.syncAttempts.toLong())
        statement.bindLong(37, entity.deviceCreatedAt)
        statement.bindLong(38, entity.updatedAt)
        // Parameter 39 is the WHERE key. If it differs from the key the insert conflicted on, the
        // update touches no row.
        statement.bindText(39, entity.clientRecordId)
      }
    })
  }

  /**
   * Inserts the whole list in one read-write transaction, so if any single insert aborts, the
   * exception rolls back the items already inserted in this call. An empty list inserts nothing.
   */
  public override suspend fun insertCatchItems(items: List<CatchItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCatchItemEntity.insert(_connection, items)
  }

  /**
   * Returns the rowid from the insert adapter. That is the newly assigned rowid when the entity id
   * was 0, or the explicit id otherwise.
   */
  public override suspend fun insertPhoto(photo: TripPhotoEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfTripPhotoEntity.insertAndReturnId(_connection, photo)
    _result
  }

  /**
   * Writes every column of the trip matched by clientRecordId. The affected-row count from handle
   * is discarded, so updating a trip that does not exist is silently ignored.
   */
  public override suspend fun updateTrip(trip: TripEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfTripEntity.handle(_connection, trip)
  }

  /**
   * Runs the TripDao interface's own saveTripWithCatch body inside one transaction. All writes it
   * makes through this class then commit together, or roll back together if any of them throws.
   */
  public override suspend fun saveTripWithCatch(trip: TripEntity, items: List<CatchItemEntity>): Unit = performInTransactionSuspending(__db) {
    super@TripDao_Impl.saveTripWithCatch(trip, items)
  }

  /**
   * Inserts the trip or updates it by clientRecordId through the upsert adapter, inside a
   * read-write transaction.
   */
  public override suspend fun upsertTrip(trip: TripEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfTripEntity.upsert(_connection, trip)
  }

  /**
   * Emits every trip with its catch items and photos, newest tripDate first. Trips on the same
   * date are ordered by deviceCreatedAt, newest first.
   */
  public override fun observeAll(): Flow<List<TripWithCatch>> {
    // Both sort keys are columns of trips, so the child lists never influence the order of trips.
    val _sql: String = "SELECT * FROM trips ORDER BY tripDate DESC, deviceCreatedAt DESC"
    // The block reruns whenever catch_items, trip_photos or trips changes, so an edit to one photo
    // re-emits the whole list. The true flag runs the three queries in one transaction, so trip
    // rows and child rows come from the same snapshot.
    return createFlow(__db, true, arrayOf("catch_items", "trip_photos", "trips")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once, because SELECT * follows the table's column
        // order. A missing column throws here instead of silently reading the wrong field.
        val _columnIndexOfClientRecordId: Int = getColumnIndexOrThrow(_stmt, "clientRecordId")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfTripDate: Int = getColumnIndexOrThrow(_stmt, "tripDate")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfGpsDeviceUsed: Int = getColumnIndexOrThrow(_stmt, "gpsDeviceUsed")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collectionId")
        val _columnIndexOfRegionId: Int = getColumnIndexOrThrow(_stmt, "regionId")
        val _columnIndexOfDistrictId: Int = getColumnIndexOrThrow(_stmt, "districtId")
        val _columnIndexOfLandingSiteId: Int = getColumnIndexOrThrow(_stmt, "landingSiteId")
        val _columnIndexOfLandingSiteNameTyped: Int = getColumnIndexOrThrow(_stmt,
            "landingSiteNameTyped")
        val _columnIndexOfLandingDate: Int = getColumnIndexOrThrow(_stmt, "landingDate")
        val _columnIndexOfGpsLatitude: Int = getColumnIndexOrThrow(_stmt, "gpsLatitude")
        val _columnIndexOfGpsLongitude: Int = getColumnIndexOrThrow(_stmt, "gpsLongitude")
        val _columnIndexOfGpsAccuracyMeters: Int = getColumnIndexOrThrow(_stmt, "gpsAccuracyMeters")
        val _columnIndexOfGpsRecordedAt: Int = getColumnIndexOrThrow(_stmt, "gpsRecordedAt")
        val _columnIndexOfVesselType: Int = getColumnIndexOrThrow(_stmt, "vesselType")
        val _columnIndexOfVesselTypeOther: Int = getColumnIndexOrThrow(_stmt, "vesselTypeOther")
        val _columnIndexOfVesselBrand: Int = getColumnIndexOrThrow(_stmt, "vesselBrand")
        val _columnIndexOfVesselRegistration: Int = getColumnIndexOrThrow(_stmt,
            "vesselRegistration")
        val _columnIndexOfCaptainName: Int = getColumnIndexOrThrow(_stmt, "captainName")
        val _columnIndexOfPropulsionType: Int = getColumnIndexOrThrow(_stmt, "propulsionType")
        val _columnIndexOfHullMaterial: Int = getColumnIndexOrThrow(_stmt, "hullMaterial")
        val _columnIndexOfVesselLengthMeters: Int = getColumnIndexOrThrow(_stmt,
            "vesselLengthMeters")
        val _columnIndexOfNumberOfFishers: Int = getColumnIndexOrThrow(_stmt, "numberOfFishers")
        val _columnIndexOfDurationHours: Int = getColumnIndexOrThrow(_stmt, "durationHours")
        val _columnIndexOfPrimaryGearId: Int = getColumnIndexOrThrow(_stmt, "primaryGearId")
        val _columnIndexOfSecondaryGearId: Int = getColumnIndexOrThrow(_stmt, "secondaryGearId")
        val _columnIndexOfRemarks: Int = getColumnIndexOrThrow(_stmt, "remarks")
        val _columnIndexOfLocalState: Int = getColumnIndexOrThrow(_stmt, "localState")
        val _columnIndexOfSubmitRequested: Int = getColumnIndexOrThrow(_stmt, "submitRequested")
        val _columnIndexOfTotalWeightKg: Int = getColumnIndexOrThrow(_stmt, "totalWeightKg")
        val _columnIndexOfTotalValueUsd: Int = getColumnIndexOrThrow(_stmt, "totalValueUsd")
        val _columnIndexOfRejectionReason: Int = getColumnIndexOrThrow(_stmt, "rejectionReason")
        val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
        val _columnIndexOfSyncAttempts: Int = getColumnIndexOrThrow(_stmt, "syncAttempts")
        val _columnIndexOfDeviceCreatedAt: Int = getColumnIndexOrThrow(_stmt, "deviceCreatedAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // Two maps from trip key to an initially empty child list. The relationship fetchers fill
        // these lists, and they are read back when each TripWithCatch is built.
        val _collectionCatchItems: ArrayMap<String, MutableList<CatchItemEntity>> =
            ArrayMap<String, MutableList<CatchItemEntity>>()
        val _collectionPhotos: ArrayMap<String, MutableList<TripPhotoEntity>> =
            ArrayMap<String, MutableList<TripPhotoEntity>>()
        // The first pass reads only clientRecordId from each row and registers it in both maps.
        // The containsKey checks keep a single list per key, and every trip gets an entry even
        // when it has no catch items or photos.
        while (_stmt.step()) {
          // The key is read with the index resolved above, which is the same index the second pass
          // uses.
          val _key: String = _stmt.getText(_columnIndexOfClientRecordId)
          if (!_collectionCatchItems.containsKey(_key)) {
            _collectionCatchItems.put(_key, mutableListOf<CatchItemEntity>())
          }
          if (!_collectionPhotos.containsKey(_key)) {
            _collectionPhotos.put(_key, mutableListOf<TripPhotoEntity>())
          }
        }
        // Rewinds the statement so the second pass re-executes the same query starting again at
        // the first row.
        _stmt.reset()
        // Batch-loads all catch items for the collected keys with one IN query, or with several
        // queries when there are more than 999 keys, appending each row to its trip's list.
        __fetchRelationshipcatchItemsAsslFisheriesCollectorDataLocalCatchItemEntity(_connection, _collectionCatchItems)
        // Photos are loaded the same way into the second map; both maps must be filled before the
        // second pass reads them.
        __fetchRelationshiptripPhotosAsslFisheriesCollectorDataLocalTripPhotoEntity(_connection, _collectionPhotos)
        // The result keeps the SQL row order of trips.
        val _result: MutableList<TripWithCatch> = mutableListOf<TripWithCatch>()
        // The second pass decodes each trips row in full and attaches the child lists prepared
        // above.
        while (_stmt.step()) {
          val _item: TripWithCatch
          val _tmpClientRecordId: String
          _tmpClientRecordId = _stmt.getText(_columnIndexOfClientRecordId)
          val _tmpServerId: Long?
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getLong(_columnIndexOfServerId)
          }
          val _tmpTripDate: String
          _tmpTripDate = _stmt.getText(_columnIndexOfTripDate)
          val _tmpStartTime: String?
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmpStartTime = null
          } else {
            _tmpStartTime = _stmt.getText(_columnIndexOfStartTime)
          }
          val _tmpEndTime: String?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getText(_columnIndexOfEndTime)
          }
          // gpsDeviceUsed is read as Int? first. Any non-zero value becomes true, zero becomes
          // false, and NULL stays null.
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfGpsDeviceUsed)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfGpsDeviceUsed).toInt()
          }
          val _tmpGpsDeviceUsed: Boolean?
          _tmpGpsDeviceUsed = _tmp?.let { it != 0 }
          val _tmpCollectionId: String?
          if (_stmt.isNull(_columnIndexOfCollectionId)) {
            _tmpCollectionId = null
          } else {
            _tmpCollectionId = _stmt.getText(_columnIndexOfCollectionId)
          }
          val _tmpRegionId: Long?
          if (_stmt.isNull(_columnIndexOfRegionId)) {
            _tmpRegionId = null
          } else {
            _tmpRegionId = _stmt.getLong(_columnIndexOfRegionId)
          }
          val _tmpDistrictId: Long?
          if (_stmt.isNull(_columnIndexOfDistrictId)) {
            _tmpDistrictId = null
          } else {
            _tmpDistrictId = _stmt.getLong(_columnIndexOfDistrictId)
          }
          val _tmpLandingSiteId: Long?
          if (_stmt.isNull(_columnIndexOfLandingSiteId)) {
            _tmpLandingSiteId = null
          } else {
            _tmpLandingSiteId = _stmt.getLong(_columnIndexOfLandingSiteId)
          }
          val _tmpLandingSiteNameTyped: String?
          if (_stmt.isNull(_columnIndexOfLandingSiteNameTyped)) {
            _tmpLandingSiteNameTyped = null
          } else {
            _tmpLandingSiteNameTyped = _stmt.getText(_columnIndexOfLandingSiteNameTyped)
          }
          val _tmpLandingDate: String?
          if (_stmt.isNull(_columnIndexOfLandingDate)) {
            _tmpLandingDate = null
          } else {
            _tmpLandingDate = _stmt.getText(_columnIndexOfLandingDate)
          }
          val _tmpGpsLatitude: Double?
          if (_stmt.isNull(_columnIndexOfGpsLatitude)) {
            _tmpGpsLatitude = null
          } else {
            _tmpGpsLatitude = _stmt.getDouble(_columnIndexOfGpsLatitude)
          }
          val _tmpGpsLongitude: Double?
          if (_stmt.isNull(_columnIndexOfGpsLongitude)) {
            _tmpGpsLongitude = null
          } else {
            _tmpGpsLongitude = _stmt.getDouble(_columnIndexOfGpsLongitude)
          }
          val _tmpGpsAccuracyMeters: Double?
          if (_stmt.isNull(_columnIndexOfGpsAccuracyMeters)) {
            _tmpGpsAccuracyMeters = null
          } else {
            _tmpGpsAccuracyMeters = _stmt.getDouble(_columnIndexOfGpsAccuracyMeters)
          }
          val _tmpGpsRecordedAt: Long?
          if (_stmt.isNull(_columnIndexOfGpsRecordedAt)) {
            _tmpGpsRecordedAt = null
          } else {
            _tmpGpsRecordedAt = _stmt.getLong(_columnIndexOfGpsRecordedAt)
          }
          val _tmpVesselType: String?
          if (_stmt.isNull(_columnIndexOfVesselType)) {
            _tmpVesselType = null
          } else {
            _tmpVesselType = _stmt.getText(_columnIndexOfVesselType)
          }
          val _tmpVesselTypeOther: String?
          if (_stmt.isNull(_columnIndexOfVesselTypeOther)) {
            _tmpVesselTypeOther = null
          } else {
            _tmpVesselTypeOther = _stmt.getText(_columnIndexOfVesselTypeOther)
          }
          val _tmpVesselBrand: String?
          if (_stmt.isNull(_columnIndexOfVesselBrand)) {
            _tmpVesselBrand = null
          } else {
            _tmpVesselBrand = _stmt.getText(_columnIndexOfVesselBrand)
          }
          val _tmpVesselRegistration: String?
          if (_stmt.isNull(_columnIndexOfVesselRegistration)) {
            _tmpVesselRegistration = null
          } else {
            _tmpVesselRegistration = _stmt.getText(_columnIndexOfVesselRegistration)
          }
          val _tmpCaptainName: String?
          if (_stmt.isNull(_columnIndexOfCaptainName)) {
            _tmpCaptainName = null
          } else {
            _tmpCaptainName = _stmt.getText(_columnIndexOfCaptainName)
          }
          val _tmpPropulsionType: String?
          if (_stmt.isNull(_columnIndexOfPropulsionType)) {
            _tmpPropulsionType = null
          } else {
            _tmpPropulsionType = _stmt.getText(_columnIndexOfPropulsionType)
          }
          val _tmpHullMaterial: String?
          if (_stmt.isNull(_columnIndexOfHullMaterial)) {
            _tmpHullMaterial = null
          } else {
            _tmpHullMaterial = _stmt.getText(_columnIndexOfHullMaterial)
          }
          val _tmpVesselLengthMeters: Double?
          if (_stmt.isNull(_columnIndexOfVesselLengthMeters)) {
            _tmpVesselLengthMeters = null
          } else {
            _tmpVesselLengthMeters = _stmt.getDouble(_columnIndexOfVesselLengthMeters)
          }
          val _tmpNumberOfFishers: Int
          // getLong followed by toInt keeps only the low 32 bits, so a stored value outside the
          // Int range would wrap. Values written by this class come from Int fields and stay in
          // range.
          _tmpNumberOfFishers = _stmt.getLong(_columnIndexOfNumberOfFishers).toInt()
          val _tmpDurationHours: Double?
          if (_stmt.isNull(_columnIndexOfDurationHours)) {
            _tmpDurationHours = null
          } else {
            _tmpDurationHours = _stmt.getDouble(_columnIndexOfDurationHours)
          }
          val _tmpPrimaryGearId: Long?
          if (_stmt.isNull(_columnIndexOfPrimaryGearId)) {
            _tmpPrimaryGearId = null
          } else {
            _tmpPrimaryGearId = _stmt.getLong(_columnIndexOfPrimaryGearId)
          }
          val _tmpSecondaryGearId: Long?
          if (_stmt.isNull(_columnIndexOfSecondaryGearId)) {
            _tmpSecondaryGearId = null
          } else {
            _tmpSecondaryGearId = _stmt.getLong(_columnIndexOfSecondaryGearId)
          }
          val _tmpRemarks: String?
          if (_stmt.isNull(_columnIndexOfRemarks)) {
            _tmpRemarks = null
          } else {
            _tmpRemarks = _stmt.getText(_columnIndexOfRemarks)
          }
          // The localState text is turned back into LocalState by Converters.toState, so every
          // stored value must be text that toState accepts.
          val _tmpLocalState: LocalState
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfLocalState)
          _tmpLocalState = __converters.toState(_tmp_1)
          val _tmpSubmitRequested: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfSubmitRequested).toInt()
          _tmpSubmitRequested = _tmp_2 != 0
          val _tmpTotalWeightKg: Double
          _tmpTotalWeightKg = _stmt.getDouble(_columnIndexOfTotalWeightKg)
          val _tmpTotalValueUsd: Double
          _tmpTotalValueUsd = _stmt.getDouble(_columnIndexOfTotalValueUsd)
          val _tmpRejectionReason: String?
          if (_stmt.isNull(_columnIndexOfRejectionReason)) {
            _tmpRejectionReason = null
          } else {
            _tmpRejectionReason = _stmt.getText(_columnIndexOfRejectionReason)
          }
          val _tmpLastSyncError: String?
          if (_stmt.isNull(_columnIndexOfLastSyncError)) {
            _tmpLastSyncError = null
          } else {
            _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
          }
          val _tmpSyncAttempts: Int
          _tmpSyncAttempts = _stmt.getLong(_columnIndexOfSyncAttempts).toInt()
          val _tmpDeviceCreatedAt: Long
          _tmpDeviceCreatedAt = _stmt.getLong(_columnIndexOfDeviceCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // getValue cannot miss here, because the first pass put every key returned by this same
          // query into both maps.
          _item = TripWithCatch(trip=TripEntity(clientRecordId = _tmpClientRecordId,
              serverId = _tmpServerId, tripDate = _tmpTripDate, startTime = _tmpStartTime,
              endTime = _tmpEndTime, gpsDeviceUsed = _tmpGpsDeviceUsed, collectionId =
              _tmpCollectionId, regionId = _tmpRegionId, districtId = _tmpDistrictId,
              landingSiteId = _tmpLandingSiteId, landingSiteNameTyped = _tmpLandingSiteNameTyped,
              landingDate = _tmpLandingDate, gpsLatitude = _tmpGpsLatitude, gpsLongitude =
              _tmpGpsLongitude, gpsAccuracyMeters = _tmpGpsAccuracyMeters, gpsRecordedAt =
              _tmpGpsRecordedAt, vesselType = _tmpVesselType, vesselTypeOther =
              _tmpVesselTypeOther, vesselBrand = _tmpVesselBrand, vesselRegistration =
              _tmpVesselRegistration, captainName = _tmpCaptainName, propulsionType =
              _tmpPropulsionType, hullMaterial = _tmpHullMaterial, vesselLengthMeters =
              _tmpVesselLengthMeters, numberOfFishers = _tmpNumberOfFishers, durationHours =
              _tmpDurationHours, primaryGearId = _tmpPrimaryGearId, secondaryGearId =
              _tmpSecondaryGearId, remarks = _tmpRemarks, localState = _tmpLocalState,
              submitRequested = _tmpSubmitRequested, totalWeightKg = _tmpTotalWeightKg,
              totalValueUsd = _tmpTotalValueUsd, rejectionReason = _tmpRejectionReason,
              lastSyncError = _tmpLastSyncError, syncAttempts = _tmpSyncAttempts,
              deviceCreatedAt = _tmpDeviceCreatedAt, updatedAt = _tmpUpdatedAt),
              catchItems=_collectionCatchItems.getValue(_stmt.getText(_columnIndexOfClientRecordId)),
              photos=_collectionPhotos.getValue(_stmt.getText(_columnIndexOfClientRecordId)))
          _result.add(_item)
        }
        // An empty table yields an empty list, not null.
        _result
      } finally {
        // Closing in finally releases the prepared statement even when decoding or a child fetch
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same assembly as observeAll, limited to trips whose localState is in the given list.
   * It orders only by tripDate descending, so trips sharing a date come back in no defined order.
   */
  public override fun observeByState(states: List<LocalState>): Flow<List<TripWithCatch>> {
    // The SQL is built once, outside the flow, with one placeholder per state; for example, three
    // states give IN (?,?,?). With an empty list no placeholders are written between the
    // parentheses.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM trips WHERE localState IN (")
    val _inputSize: Int = states.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY tripDate DESC")
    val _sql: String = _stringBuilder.toString()
    // Watches the same three tables as observeAll, so a change to any trip, even one outside the
    // requested states, reruns the query.
    return createFlow(__db, true, arrayOf("catch_items", "trip_photos", "trips")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Arguments are bound inside the block because each rerun prepares a fresh statement. The
        // state at list position i goes to parameter i + 1.
        var _argIndex: Int = 1
        for (_item: LocalState in states) {
          _stmt.bindText(_argIndex, __converters.fromState(_item))
          _argIndex++
        }
        val _columnIndexOfClientRecordId: Int = getColumnIndexOrThrow(_stmt, "clientRecordId")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfTripDate: Int = getColumnIndexOrThrow(_stmt, "tripDate")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfGpsDeviceUsed: Int = getColumnIndexOrThrow(_stmt, "gpsDeviceUsed")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collectionId")
        val _columnIndexOfRegionId: Int = getColumnIndexOrThrow(_stmt, "regionId")
        val _columnIndexOfDistrictId: Int = getColumnIndexOrThrow(_stmt, "districtId")
        val _columnIndexOfLandingSiteId: Int = getColumnIndexOrThrow(_stmt, "landingSiteId")
        val _columnIndexOfLandingSiteNameTyped: Int = getColumnIndexOrThrow(_stmt,
            "landingSiteNameTyped")
        val _columnIndexOfLandingDate: Int = getColumnIndexOrThrow(_stmt, "landingDate")
        val _columnIndexOfGpsLatitude: Int = getColumnIndexOrThrow(_stmt, "gpsLatitude")
        val _columnIndexOfGpsLongitude: Int = getColumnIndexOrThrow(_stmt, "gpsLongitude")
        val _columnIndexOfGpsAccuracyMeters: Int = getColumnIndexOrThrow(_stmt, "gpsAccuracyMeters")
        val _columnIndexOfGpsRecordedAt: Int = getColumnIndexOrThrow(_stmt, "gpsRecordedAt")
        val _columnIndexOfVesselType: Int = getColumnIndexOrThrow(_stmt, "vesselType")
        val _columnIndexOfVesselTypeOther: Int = getColumnIndexOrThrow(_stmt, "vesselTypeOther")
        val _columnIndexOfVesselBrand: Int = getColumnIndexOrThrow(_stmt, "vesselBrand")
        val _columnIndexOfVesselRegistration: Int = getColumnIndexOrThrow(_stmt,
            "vesselRegistration")
        val _columnIndexOfCaptainName: Int = getColumnIndexOrThrow(_stmt, "captainName")
        val _columnIndexOfPropulsionType: Int = getColumnIndexOrThrow(_stmt, "propulsionType")
        val _columnIndexOfHullMaterial: Int = getColumnIndexOrThrow(_stmt, "hullMaterial")
        val _columnIndexOfVesselLengthMeters: Int = getColumnIndexOrThrow(_stmt,
            "vesselLengthMeters")
        val _columnIndexOfNumberOfFishers: Int = getColumnIndexOrThrow(_stmt, "numberOfFishers")
        val _columnIndexOfDurationHours: Int = getColumnIndexOrThrow(_stmt, "durationHours")
        val _columnIndexOfPrimaryGearId: Int = getColumnIndexOrThrow(_stmt, "primaryGearId")
        val _columnIndexOfSecondaryGearId: Int = getColumnIndexOrThrow(_stmt, "secondaryGearId")
        val _columnIndexOfRemarks: Int = getColumnIndexOrThrow(_stmt, "remarks")
        val _columnIndexOfLocalState: Int = getColumnIndexOrThrow(_stmt, "localState")
        val _columnIndexOfSubmitRequested: Int = getColumnIndexOrThrow(_stmt, "submitRequested")
        val _columnIndexOfTotalWeightKg: Int = getColumnIndexOrThrow(_stmt, "totalWeightKg")
        val _columnIndexOfTotalValueUsd: Int = getColumnIndexOrThrow(_stmt, "totalValueUsd")
        val _columnIndexOfRejectionReason: Int = getColumnIndexOrThrow(_stmt, "rejectionReason")
        val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
        val _columnIndexOfSyncAttempts: Int = getColumnIndexOrThrow(_stmt, "syncAttempts")
        val _columnIndexOfDeviceCreatedAt: Int = getColumnIndexOrThrow(_stmt, "deviceCreatedAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _collectionCatchItems: ArrayMap<String, MutableList<CatchItemEntity>> =
            ArrayMap<String, MutableList<CatchItemEntity>>()
        val _collectionPhotos: ArrayMap<String, MutableList<TripPhotoEntity>> =
            ArrayMap<String, MutableList<TripPhotoEntity>>()
        // As in observeAll, this first pass only collects trip keys for the child fetches.
        while (_stmt.step()) {
          val _key: String = _stmt.getText(_columnIndexOfClientRecordId)
          if (!_collectionCatchItems.containsKey(_key)) {
            _collectionCatchItems.put(_key, mutableListOf<CatchItemEntity>())
          }
          if (!_collectionPhotos.containsKey(_key)) {
            _collectionPhotos.put(_key, mutableListOf<TripPhotoEntity>())
          }
        }
        // reset rewinds for the second pass without clearing the bound state values, so the same
        // filter applies again.
        _stmt.reset()
        // Children are fetched only for trips in the requested states, because the map holds only
        // keys from this filtered query.
        __fetchRelationshipcatchItemsAsslFisheriesCollectorDataLocalCatchItemEntity(_connection, _collectionCatchItems)
        __fetchRelationshiptripPhotosAsslFisheriesCollectorDataLocalTripPhotoEntity(_connection, _collectionPhotos)
        val _result: MutableList<TripWithCatch> = mutableListOf<TripWithCatch>()
        // The second pass decodes rows and attaches child lists exactly as observeAll does.
        while (_stmt.step()) {
          val _item_1: TripWithCatch
          val _tmpClientRecordId: String
          _tmpClientRecordId = _stmt.getText(_columnIndexOfClientRecordId)
          val _tmpServerId: Long?
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getLong(_columnIndexOfServerId)
          }
          val _tmpTripDate: String
          _tmpTripDate = _stmt.getText(_columnIndexOfTripDate)
          val _tmpStartTime: String?
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmpStartTime = null
          } else {
            _tmpStartTime = _stmt.getText(_columnIndexOfStartTime)
          }
          val _tmpEndTime: String?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getText(_columnIndexOfEndTime)
          }
          // Here the temporary is named _tmp_1; it is still the three-state gpsDeviceUsed
          // decoding: non-zero, zero or NULL.
          val _tmp_1: Int?
          if (_stmt.isNull(_columnIndexOfGpsDeviceUsed)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfGpsDeviceUsed).toInt()
          }
          val _tmpGpsDeviceUsed: Boolean?
          _tmpGpsDeviceUsed = _tmp_1?.let { it != 0 }
          val _tmpCollectionId: String?
          if (_stmt.isNull(_columnIndexOfCollectionId)) {
            _tmpCollectionId = null
          } else {
            _tmpCollectionId = _stmt.getText(_columnIndexOfCollectionId)
          }
          val _tmpRegionId: Long?
          if (_stmt.isNull(_columnIndexOfRegionId)) {
            _tmpRegionId = null
          } else {
            _tmpRegionId = _stmt.getLong(_columnIndexOfRegionId)
          }
          val _tmpDistrictId: Long?
          if (_stmt.isNull(_columnIndexOfDistrictId)) {
            _tmpDistrictId = null
          } else {
            _tmpDistrictId = _stmt.getLong(_columnIndexOfDistrictId)
          }
          val _tmpLandingSiteId: Long?
          if (_stmt.isNull(_columnIndexOfLandingSiteId)) {
            _tmpLandingSiteId = null
          } else {
            _tmpLandingSiteId = _stmt.getLong(_columnIndexOfLandingSiteId)
          }
          val _tmpLandingSiteNameTyped: String?
          if (_stmt.isNull(_columnIndexOfLandingSiteNameTyped)) {
            _tmpLandingSiteNameTyped = null
          } else {
            _tmpLandingSiteNameTyped = _stmt.getText(_columnIndexOfLandingSiteNameTyped)
          }
          val _tmpLandingDate: String?
          if (_stmt.isNull(_columnIndexOfLandingDate)) {
            _tmpLandingDate = null
          } else {
            _tmpLandingDate = _stmt.getText(_columnIndexOfLandingDate)
          }
          val _tmpGpsLatitude: Double?
          if (_stmt.isNull(_columnIndexOfGpsLatitude)) {
            _tmpGpsLatitude = null
          } else {
            _tmpGpsLatitude = _stmt.getDouble(_columnIndexOfGpsLatitude)
          }
          val _tmpGpsLongitude: Double?
          if (_stmt.isNull(_columnIndexOfGpsLongitude)) {
            _tmpGpsLongitude = null
          } else {
            _tmpGpsLongitude = _stmt.getDouble(_columnIndexOfGpsLongitude)
          }
          val _tmpGpsAccuracyMeters: Double?
          if (_stmt.isNull(_columnIndexOfGpsAccuracyMeters)) {
            _tmpGpsAccuracyMeters = null
          } else {
            _tmpGpsAccuracyMeters = _stmt.getDouble(_columnIndexOfGpsAccuracyMeters)
          }
          val _tmpGpsRecordedAt: Long?
          if (_stmt.isNull(_columnIndexOfGpsRecordedAt)) {
            _tmpGpsRecordedAt = null
          } else {
            _tmpGpsRecordedAt = _stmt.getLong(_columnIndexOfGpsRecordedAt)
          }
          val _tmpVesselType: String?
          if (_stmt.isNull(_columnIndexOfVesselType)) {
            _tmpVesselType = null
          } else {
            _tmpVesselType = _stmt.getText(_columnIndexOfVesselType)
          }
          val _tmpVesselTypeOther: String?
          if (_stmt.isNull(_columnIndexOfVesselTypeOther)) {
            _tmpVesselTypeOther = null
          } else {
            _tmpVesselTypeOther = _stmt.getText(_columnIndexOfVesselTypeOther)
          }
          val _tmpVesselBrand: String?
          if (_stmt.isNull(_columnIndexOfVesselBrand)) {
            _tmpVesselBrand = null
          } else {
            _tmpVesselBrand = _stmt.getText(_columnIndexOfVesselBrand)
          }
          val _tmpVesselRegistration: String?
          if (_stmt.isNull(_columnIndexOfVesselRegistration)) {
            _tmpVesselRegistration = null
          } else {
            _tmpVesselRegistration = _stmt.getText(_columnIndexOfVesselRegistration)
          }
          val _tmpCaptainName: String?
          if (_stmt.isNull(_columnIndexOfCaptainName)) {
            _tmpCaptainName = null
          } else {
            _tmpCaptainName = _stmt.getText(_columnIndexOfCaptainName)
          }
          val _tmpPropulsionType: String?
          if (_stmt.isNull(_columnIndexOfPropulsionType)) {
            _tmpPropulsionType = null
          } else {
            _tmpPropulsionType = _stmt.getText(_columnIndexOfPropulsionType)
          }
          val _tmpHullMaterial: String?
          if (_stmt.isNull(_columnIndexOfHullMaterial)) {
            _tmpHullMaterial = null
          } else {
            _tmpHullMaterial = _stmt.getText(_columnIndexOfHullMaterial)
          }
          val _tmpVesselLengthMeters: Double?
          if (_stmt.isNull(_columnIndexOfVesselLengthMeters)) {
            _tmpVesselLengthMeters = null
          } else {
            _tmpVesselLengthMeters = _stmt.getDouble(_columnIndexOfVesselLengthMeters)
          }
          val _tmpNumberOfFishers: Int
          _tmpNumberOfFishers = _stmt.getLong(_columnIndexOfNumberOfFishers).toInt()
          val _tmpDurationHours: Double?
          if (_stmt.isNull(_columnIndexOfDurationHours)) {
            _tmpDurationHours = null
          } else {
            _tmpDurationHours = _stmt.getDouble(_columnIndexOfDurationHours)
          }
          val _tmpPrimaryGearId: Long?
          if (_stmt.isNull(_columnIndexOfPrimaryGearId)) {
            _tmpPrimaryGearId = null
          } else {
            _tmpPrimaryGearId = _stmt.getLong(_columnIndexOfPrimaryGearId)
          }
          val _tmpSecondaryGearId: Long?
          if (_stmt.isNull(_columnIndexOfSecondaryGearId)) {
            _tmpSecondaryGearId = null
          } else {
            _tmpSecondaryGearId = _stmt.getLong(_columnIndexOfSecondaryGearId)
          }
          val _tmpRemarks: String?
          if (_stmt.isNull(_columnIndexOfRemarks)) {
            _tmpRemarks = null
          } else {
            _tmpRemarks = _stmt.getText(_columnIndexOfRemarks)
          }
          val _tmpLocalState: LocalState
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfLocalState)
          _tmpLocalState = __converters.toState(_tmp_3)
          val _tmpSubmitRequested: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfSubmitRequested).toInt()
          _tmpSubmitRequested = _tmp_4 != 0
          val _tmpTotalWeightKg: Double
          _tmpTotalWeightKg = _stmt.getDouble(_columnIndexOfTotalWeightKg)
          val _tmpTotalValueUsd: Double
          _tmpTotalValueUsd = _stmt.getDouble(_columnIndexOfTotalValueUsd)
          val _tmpRejectionReason: String?
          if (_stmt.isNull(_columnIndexOfRejectionReason)) {
            _tmpRejectionReason = null
          } else {
            _tmpRejectionReason = _stmt.getText(_columnIndexOfRejectionReason)
          }
          val _tmpLastSyncError: String?
          if (_stmt.isNull(_columnIndexOfLastSyncError)) {
            _tmpLastSyncError = null
          } else {
            _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
          }
          val _tmpSyncAttempts: Int
          _tmpSyncAttempts = _stmt.getLong(_columnIndexOfSyncAttempts).toInt()
          val _tmpDeviceCreatedAt: Long
          _tmpDeviceCreatedAt = _stmt.getLong(_columnIndexOfDeviceCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Both getValue lookups succeed for the same reason as in observeAll.
          _item_1 = TripWithCatch(trip=TripEntity(clientRecordId = _tmpClientRecordId,
              serverId = _tmpServerId, tripDate = _tmpTripDate, startTime = _tmpStartTime,
              endTime = _tmpEndTime, gpsDeviceUsed = _tmpGpsDeviceUsed, collectionId =
              _tmpCollectionId, regionId = _tmpRegionId, districtId = _tmpDistrictId,
              landingSiteId = _tmpLandingSiteId, landingSiteNameTyped = _tmpLandingSiteNameTyped,
              landingDate = _tmpLandingDate, gpsLatitude = _tmpGpsLatitude, gpsLongitude =
              _tmpGpsLongitude, gpsAccuracyMeters = _tmpGpsAccuracyMeters, gpsRecordedAt =
              _tmpGpsRecordedAt, vesselType = _tmpVesselType, vesselTypeOther =
              _tmpVesselTypeOther, vesselBrand = _tmpVesselBrand, vesselRegistration =
              _tmpVesselRegistration, captainName = _tmpCaptainName, propulsionType =
              _tmpPropulsionType, hullMaterial = _tmpHullMaterial, vesselLengthMeters =
              _tmpVesselLengthMeters, numberOfFishers = _tmpNumberOfFishers, durationHours =
              _tmpDurationHours, primaryGearId = _tmpPrimaryGearId, secondaryGearId =
              _tmpSecondaryGearId, remarks = _tmpRemarks, localState = _tmpLocalState,
              submitRequested = _tmpSubmitRequested, totalWeightKg = _tmpTotalWeightKg,
              totalValueUsd = _tmpTotalValueUsd, rejectionReason = _tmpRejectionReason,
              lastSyncError = _tmpLastSyncError, syncAttempts = _tmpSyncAttempts,
              deviceCreatedAt = _tmpDeviceCreatedAt, updatedAt = _tmpUpdatedAt),
              catchItems=_collectionCatchItems.getValue(_stmt.getText(_columnIndexOfClientRecordId)),
              photos=_collectionPhotos.getValue(_stmt.getText(_columnIndexOfClientRecordId)))
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Loads one trip by clientRecordId together with its children, or returns null.
   */
  public override suspend fun find(id: String): TripWithCatch? {
    val _sql: String = "SELECT * FROM trips WHERE clientRecordId = ?"
    // The read-only flag together with a transaction keeps the trip row and its child rows
    // consistent with each other.
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound once; the later reset keeps this binding for the second step.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfClientRecordId: Int = getColumnIndexOrThrow(_stmt, "clientRecordId")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfTripDate: Int = getColumnIndexOrThrow(_stmt, "tripDate")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfGpsDeviceUsed: Int = getColumnIndexOrThrow(_stmt, "gpsDeviceUsed")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collectionId")
        val _columnIndexOfRegionId: Int = getColumnIndexOrThrow(_stmt, "regionId")
        val _columnIndexOfDistrictId: Int = getColumnIndexOrThrow(_stmt, "districtId")
        val _columnIndexOfLandingSiteId: Int = getColumnIndexOrThrow(_stmt, "landingSiteId")
        val _columnIndexOfLandingSiteNameTyped: Int = getColumnIndexOrThrow(_stmt,
            "landingSiteNameTyped")
        val _columnIndexOfLandingDate: Int = getColumnIndexOrThrow(_stmt, "landingDate")
        val _columnIndexOfGpsLatitude: Int = getColumnIndexOrThrow(_stmt, "gpsLatitude")
        val _columnIndexOfGpsLongitude: Int = getColumnIndexOrThrow(_stmt, "gpsLongitude")
        val _columnIndexOfGpsAccuracyMeters: Int = getColumnIndexOrThrow(_stmt, "gpsAccuracyMeters")
        val _columnIndexOfGpsRecordedAt: Int = getColumnIndexOrThrow(_stmt, "gpsRecordedAt")
        val _columnIndexOfVesselType: Int = getColumnIndexOrThrow(_stmt, "vesselType")
        val _columnIndexOfVesselTypeOther: Int = getColumnIndexOrThrow(_stmt, "vesselTypeOther")
        val _columnIndexOfVesselBrand: Int = getColumnIndexOrThrow(_stmt, "vesselBrand")
        val _columnIndexOfVesselRegistration: Int = getColumnIndexOrThrow(_stmt,
            "vesselRegistration")
        val _columnIndexOfCaptainName: Int = getColumnIndexOrThrow(_stmt, "captainName")
        val _columnIndexOfPropulsionType: Int = getColumnIndexOrThrow(_stmt, "propulsionType")
        val _columnIndexOfHullMaterial: Int = getColumnIndexOrThrow(_stmt, "hullMaterial")
        val _columnIndexOfVesselLengthMeters: Int = getColumnIndexOrThrow(_stmt,
            "vesselLengthMeters")
        val _columnIndexOfNumberOfFishers: Int = getColumnIndexOrThrow(_stmt, "numberOfFishers")
        val _columnIndexOfDurationHours: Int = getColumnIndexOrThrow(_stmt, "durationHours")
        val _columnIndexOfPrimaryGearId: Int = getColumnIndexOrThrow(_stmt, "primaryGearId")
        val _columnIndexOfSecondaryGearId: Int = getColumnIndexOrThrow(_stmt, "secondaryGearId")
        val _columnIndexOfRemarks: Int = getColumnIndexOrThrow(_stmt, "remarks")
        val _columnIndexOfLocalState: Int = getColumnIndexOrThrow(_stmt, "localState")
        val _columnIndexOfSubmitRequested: Int = getColumnIndexOrThrow(_stmt, "submitRequested")
        val _columnIndexOfTotalWeightKg: Int = getColumnIndexOrThrow(_stmt, "totalWeightKg")
        val _columnIndexOfTotalValueUsd: Int = getColumnIndexOrThrow(_stmt, "totalValueUsd")
        val _columnIndexOfRejectionReason: Int = getColumnIndexOrThrow(_stmt, "rejectionReason")
        val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
        val _columnIndexOfSyncAttempts: Int = getColumnIndexOrThrow(_stmt, "syncAttempts")
        val _columnIndexOfDeviceCreatedAt: Int = getColumnIndexOrThrow(_stmt, "deviceCreatedAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _collectionCatchItems: ArrayMap<String, MutableList<CatchItemEntity>> =
            ArrayMap<String, MutableList<CatchItemEntity>>()
        val _collectionPhotos: ArrayMap<String, MutableList<TripPhotoEntity>> =
            ArrayMap<String, MutableList<TripPhotoEntity>>()
        // Any row returned here has clientRecordId equal to the bound id. When no row matches, the
        // maps stay empty, both fetchers return at once, and the method returns null.
        while (_stmt.step()) {
          val _key: String = _stmt.getText(_columnIndexOfClientRecordId)
          if (!_collectionCatchItems.containsKey(_key)) {
            _collectionCatchItems.put(_key, mutableListOf<CatchItemEntity>())
          }
          if (!_collectionPhotos.containsKey(_key)) {
            _collectionPhotos.put(_key, mutableListOf<TripPhotoEntity>())
          }
        }
        // Rewinds so the same trip row can be decoded after the children are loaded.
        _stmt.reset()
        __fetchRelationshipcatchItemsAsslFisheriesCollectorDataLocalCatchItemEntity(_connection, _collectionCatchItems)
        __fetchRelationshiptripPhotosAsslFisheriesCollectorDataLocalTripPhotoEntity(_connection, _collectionPhotos)
        // Only the first row is decoded; if step returns false, no trip has that id.
        val _result: TripWithCatch?
        if (_stmt.step()) {
          val _tmpClientRecordId: String
          _tmpClientRecordId = _stmt.getText(_columnIndexOfClientRecordId)
          val _tmpServerId: Long?
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getLong(_columnIndexOfServerId)
          }
          val _tmpTripDate: String
          _tmpTripDate = _stmt.getText(_columnIndexOfTripDate)
          val _tmpStartTime: String?
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmpStartTime = null
          } else {
            _tmpStartTime = _stmt.getText(_columnIndexOfStartTime)
          }
          val _tmpEndTime: String?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getText(_columnIndexOfEndTime)
          }
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfGpsDeviceUsed)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfGpsDeviceUsed).toInt()
          }
          val _tmpGpsDeviceUsed: Boolean?
          _tmpGpsDeviceUsed = _tmp?.let { it != 0 }
          val _tmpCollectionId: String?
          if (_stmt.isNull(_columnIndexOfCollectionId)) {
            _tmpCollectionId = null
          } else {
            _tmpCollectionId = _stmt.getText(_columnIndexOfCollectionId)
          }
          val _tmpRegionId: Long?
          if (_stmt.isNull(_columnIndexOfRegionId)) {
            _tmpRegionId = null
          } else {
            _tmpRegionId = _stmt.getLong(_columnIndexOfRegionId)
          }
          val _tmpDistrictId: Long?
          if (_stmt.isNull(_columnIndexOfDistrictId)) {
            _tmpDistrictId = null
          } else {
            _tmpDistrictId = _stmt.getLong(_columnIndexOfDistrictId)
          }
          val _tmpLandingSiteId: Long?
          if (_stmt.isNull(_columnIndexOfLandingSiteId)) {
            _tmpLandingSiteId = null
          } else {
            _tmpLandingSiteId = _stmt.getLong(_columnIndexOfLandingSiteId)
          }
          val _tmpLandingSiteNameTyped: String?
          if (_stmt.isNull(_columnIndexOfLandingSiteNameTyped)) {
            _tmpLandingSiteNameTyped = null
          } else {
            _tmpLandingSiteNameTyped = _stmt.getText(_columnIndexOfLandingSiteNameTyped)
          }
          val _tmpLandingDate: String?
          if (_stmt.isNull(_columnIndexOfLandingDate)) {
            _tmpLandingDate = null
          } else {
            _tmpLandingDate = _stmt.getText(_columnIndexOfLandingDate)
          }
          val _tmpGpsLatitude: Double?
          if (_stmt.isNull(_columnIndexOfGpsLatitude)) {
            _tmpGpsLatitude = null
          } else {
            _tmpGpsLatitude = _stmt.getDouble(_columnIndexOfGpsLatitude)
          }
          val _tmpGpsLongitude: Double?
          if (_stmt.isNull(_columnIndexOfGpsLongitude)) {
            _tmpGpsLongitude = null
          } else {
            _tmpGpsLongitude = _stmt.getDouble(_columnIndexOfGpsLongitude)
          }
          val _tmpGpsAccuracyMeters: Double?
          if (_stmt.isNull(_columnIndexOfGpsAccuracyMeters)) {
            _tmpGpsAccuracyMeters = null
          } else {
            _tmpGpsAccuracyMeters = _stmt.getDouble(_columnIndexOfGpsAccuracyMeters)
          }
          val _tmpGpsRecordedAt: Long?
          if (_stmt.isNull(_columnIndexOfGpsRecordedAt)) {
            _tmpGpsRecordedAt = null
          } else {
            _tmpGpsRecordedAt = _stmt.getLong(_columnIndexOfGpsRecordedAt)
          }
          val _tmpVesselType: String?
          if (_stmt.isNull(_columnIndexOfVesselType)) {
            _tmpVesselType = null
          } else {
            _tmpVesselType = _stmt.getText(_columnIndexOfVesselType)
          }
          val _tmpVesselTypeOther: String?
          if (_stmt.isNull(_columnIndexOfVesselTypeOther)) {
            _tmpVesselTypeOther = null
          } else {
            _tmpVesselTypeOther = _stmt.getText(_columnIndexOfVesselTypeOther)
          }
          val _tmpVesselBrand: String?
          if (_stmt.isNull(_columnIndexOfVesselBrand)) {
            _tmpVesselBrand = null
          } else {
            _tmpVesselBrand = _stmt.getText(_columnIndexOfVesselBrand)
          }
          val _tmpVesselRegistration: String?
          if (_stmt.isNull(_columnIndexOfVesselRegistration)) {
            _tmpVesselRegistration = null
          } else {
            _tmpVesselRegistration = _stmt.getText(_columnIndexOfVesselRegistration)
          }
          val _tmpCaptainName: String?
          if (_stmt.isNull(_columnIndexOfCaptainName)) {
            _tmpCaptainName = null
          } else {
            _tmpCaptainName = _stmt.getText(_columnIndexOfCaptainName)
          }
          val _tmpPropulsionType: String?
          if (_stmt.isNull(_columnIndexOfPropulsionType)) {
            _tmpPropulsionType = null
          } else {
            _tmpPropulsionType = _stmt.getText(_columnIndexOfPropulsionType)
          }
          val _tmpHullMaterial: String?
          if (_stmt.isNull(_columnIndexOfHullMaterial)) {
            _tmpHullMaterial = null
          } else {
            _tmpHullMaterial = _stmt.getText(_columnIndexOfHullMaterial)
          }
          val _tmpVesselLengthMeters: Double?
          if (_stmt.isNull(_columnIndexOfVesselLengthMeters)) {
            _tmpVesselLengthMeters = null
          } else {
            _tmpVesselLengthMeters = _stmt.getDouble(_columnIndexOfVesselLengthMeters)
          }
          val _tmpNumberOfFishers: Int
          _tmpNumberOfFishers = _stmt.getLong(_columnIndexOfNumberOfFishers).toInt()
          val _tmpDurationHours: Double?
          if (_stmt.isNull(_columnIndexOfDurationHours)) {
            _tmpDurationHours = null
          } else {
            _tmpDurationHours = _stmt.getDouble(_columnIndexOfDurationHours)
          }
          val _tmpPrimaryGearId: Long?
          if (_stmt.isNull(_columnIndexOfPrimaryGearId)) {
            _tmpPrimaryGearId = null
          } else {
            _tmpPrimaryGearId = _stmt.getLong(_columnIndexOfPrimaryGearId)
          }
          val _tmpSecondaryGearId: Long?
          if (_stmt.isNull(_columnIndexOfSecondaryGearId)) {
            _tmpSecondaryGearId = null
          } else {
            _tmpSecondaryGearId = _stmt.getLong(_columnIndexOfSecondaryGearId)
          }
          val _tmpRemarks: String?
          if (_stmt.isNull(_columnIndexOfRemarks)) {
            _tmpRemarks = null
          } else {
            _tmpRemarks = _stmt.getText(_columnIndexOfRemarks)
          }
          val _tmpLocalState: LocalState
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfLocalState)
          _tmpLocalState = __converters.toState(_tmp_1)
          val _tmpSubmitRequested: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfSubmitRequested).toInt()
          _tmpSubmitRequested = _tmp_2 != 0
          val _tmpTotalWeightKg: Double
          _tmpTotalWeightKg = _stmt.getDouble(_columnIndexOfTotalWeightKg)
          val _tmpTotalValueUsd: Double
          _tmpTotalValueUsd = _stmt.getDouble(_columnIndexOfTotalValueUsd)
          val _tmpRejectionReason: String?
          if (_stmt.isNull(_columnIndexOfRejectionReason)) {
            _tmpRejectionReason = null
          } else {
            _tmpRejectionReason = _stmt.getText(_columnIndexOfRejectionReason)
          }
          val _tmpLastSyncError: String?
          if (_stmt.isNull(_columnIndexOfLastSyncError)) {
            _tmpLastSyncError = null
          } else {
            _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
          }
          val _tmpSyncAttempts: Int
          _tmpSyncAttempts = _stmt.getLong(_columnIndexOfSyncAttempts).toInt()
          val _tmpDeviceCreatedAt: Long
          _tmpDeviceCreatedAt = _stmt.getLong(_columnIndexOfDeviceCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = TripWithCatch(trip=TripEntity(clientRecordId = _tmpClientRecordId,
              serverId = _tmpServerId, tripDate = _tmpTripDate, startTime = _tmpStartTime,
              endTime = _tmpEndTime, gpsDeviceUsed = _tmpGpsDeviceUsed, collectionId =
              _tmpCollectionId, regionId = _tmpRegionId, districtId = _tmpDistrictId,
              landingSiteId = _tmpLandingSiteId, landingSiteNameTyped = _tmpLandingSiteNameTyped,
              landingDate = _tmpLandingDate, gpsLatitude = _tmpGpsLatitude, gpsLongitude =
              _tmpGpsLongitude, gpsAccuracyMeters = _tmpGpsAccuracyMeters, gpsRecordedAt =
              _tmpGpsRecordedAt, vesselType = _tmpVesselType, vesselTypeOther =
              _tmpVesselTypeOther, vesselBrand = _tmpVesselBrand, vesselRegistration =
              _tmpVesselRegistration, captainName = _tmpCaptainName, propulsionType =
              _tmpPropulsionType, hullMaterial = _tmpHullMaterial, vesselLengthMeters =
              _tmpVesselLengthMeters, numberOfFishers = _tmpNumberOfFishers, durationHours =
              _tmpDurationHours, primaryGearId = _tmpPrimaryGearId, secondaryGearId =
              _tmpSecondaryGearId, remarks = _tmpRemarks, localState = _tmpLocalState,
              submitRequested = _tmpSubmitRequested, totalWeightKg = _tmpTotalWeightKg,
              totalValueUsd = _tmpTotalValueUsd, rejectionReason = _tmpRejectionReason,
              lastSyncError = _tmpLastSyncError, syncAttempts = _tmpSyncAttempts,
              deviceCreatedAt = _tmpDeviceCreatedAt, updatedAt = _tmpUpdatedAt),
              catchItems=_collectionCatchItems.getValue(_stmt.getText(_columnIndexOfClientRecordId)),
              photos=_collectionPhotos.getValue(_stmt.getText(_columnIndexOfClientRecordId)))
        } else {
          // No matching trip yields null, not an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns up to limit trips waiting for sync, oldest deviceCreatedAt first, each with its catch
   * items and photos.
   */
  public override suspend fun pendingBatch(limit: Int): List<TripWithCatch> {
    // The state literals are compared with stored text, so they match rows only if
    // Converters.fromState writes exactly these strings. SYNCING rows are included, so a trip left
    // in that state is returned again by the next batch.
    val _sql: String = """
        |
        |        SELECT * FROM trips
        |        WHERE localState IN ('PENDING_SYNC', 'SYNC_FAILED', 'SYNCING')
        |        ORDER BY deviceCreatedAt ASC
        |        LIMIT ?
        |        
        """.trimMargin()
    // A read-only transaction keeps the batch and its children from one snapshot.
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A limit of 0 gives an empty list, and in SQLite a negative LIMIT removes the upper
        // bound.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfClientRecordId: Int = getColumnIndexOrThrow(_stmt, "clientRecordId")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfTripDate: Int = getColumnIndexOrThrow(_stmt, "tripDate")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfGpsDeviceUsed: Int = getColumnIndexOrThrow(_stmt, "gpsDeviceUsed")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collectionId")
        val _columnIndexOfRegionId: Int = getColumnIndexOrThrow(_stmt, "regionId")
        val _columnIndexOfDistrictId: Int = getColumnIndexOrThrow(_stmt, "districtId")
        val _columnIndexOfLandingSiteId: Int = getColumnIndexOrThrow(_stmt, "landingSiteId")
        val _columnIndexOfLandingSiteNameTyped: Int = getColumnIndexOrThrow(_stmt,
            "landingSiteNameTyped")
        val _columnIndexOfLandingDate: Int = getColumnIndexOrThrow(_stmt, "landingDate")
        val _columnIndexOfGpsLatitude: Int = getColumnIndexOrThrow(_stmt, "gpsLatitude")
        val _columnIndexOfGpsLongitude: Int = getColumnIndexOrThrow(_stmt, "gpsLongitude")
        val _columnIndexOfGpsAccuracyMeters: Int = getColumnIndexOrThrow(_stmt, "gpsAccuracyMeters")
        val _columnIndexOfGpsRecordedAt: Int = getColumnIndexOrThrow(_stmt, "gpsRecordedAt")
        val _columnIndexOfVesselType: Int = getColumnIndexOrThrow(_stmt, "vesselType")
        val _columnIndexOfVesselTypeOther: Int = getColumnIndexOrThrow(_stmt, "vesselTypeOther")
        val _columnIndexOfVesselBrand: Int = getColumnIndexOrThrow(_stmt, "vesselBrand")
        val _columnIndexOfVesselRegistration: Int = getColumnIndexOrThrow(_stmt,
            "vesselRegistration")
        val _columnIndexOfCaptainName: Int = getColumnIndexOrThrow(_stmt, "captainName")
        val _columnIndexOfPropulsionType: Int = getColumnIndexOrThrow(_stmt, "propulsionType")
        val _columnIndexOfHullMaterial: Int = getColumnIndexOrThrow(_stmt, "hullMaterial")
        val _columnIndexOfVesselLengthMeters: Int = getColumnIndexOrThrow(_stmt,
            "vesselLengthMeters")
        val _columnIndexOfNumberOfFishers: Int = getColumnIndexOrThrow(_stmt, "numberOfFishers")
        val _columnIndexOfDurationHours: Int = getColumnIndexOrThrow(_stmt, "durationHours")
        val _columnIndexOfPrimaryGearId: Int = getColumnIndexOrThrow(_stmt, "primaryGearId")
        val _columnIndexOfSecondaryGearId: Int = getColumnIndexOrThrow(_stmt, "secondaryGearId")
        val _columnIndexOfRemarks: Int = getColumnIndexOrThrow(_stmt, "remarks")
        val _columnIndexOfLocalState: Int = getColumnIndexOrThrow(_stmt, "localState")
        val _columnIndexOfSubmitRequested: Int = getColumnIndexOrThrow(_stmt, "submitRequested")
        val _columnIndexOfTotalWeightKg: Int = getColumnIndexOrThrow(_stmt, "totalWeightKg")
        val _columnIndexOfTotalValueUsd: Int = getColumnIndexOrThrow(_stmt, "totalValueUsd")
        val _columnIndexOfRejectionReason: Int = getColumnIndexOrThrow(_stmt, "rejectionReason")
        val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
        val _columnIndexOfSyncAttempts: Int = getColumnIndexOrThrow(_stmt, "syncAttempts")
        val _columnIndexOfDeviceCreatedAt: Int = getColumnIndexOrThrow(_stmt, "deviceCreatedAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _collectionCatchItems: ArrayMap<String, MutableList<CatchItemEntity>> =
            ArrayMap<String, MutableList<CatchItemEntity>>()
        val _collectionPhotos: ArrayMap<String, MutableList<TripPhotoEntity>> =
            ArrayMap<String, MutableList<TripPhotoEntity>>()
        // The first pass sees at most limit rows, so the child fetches are bounded by the same
        // limit.
        while (_stmt.step()) {
          val _key: String = _stmt.getText(_columnIndexOfClientRecordId)
          if (!_collectionCatchItems.containsKey(_key)) {
            _collectionCatchItems.put(_key, mutableListOf<CatchItemEntity>())
          }
          if (!_collectionPhotos.containsKey(_key)) {
            _collectionPhotos.put(_key, mutableListOf<TripPhotoEntity>())
          }
        }
        // reset keeps the bound limit, so the second pass returns the same trips in the same
        // order.
        _stmt.reset()
        __fetchRelationshipcatchItemsAsslFisheriesCollectorDataLocalCatchItemEntity(_connection, _collectionCatchItems)
        __fetchRelationshiptripPhotosAsslFisheriesCollectorDataLocalTripPhotoEntity(_connection, _collectionPhotos)
        val _result: MutableList<TripWithCatch> = mutableListOf<TripWithCatch>()
        // Each returned trip carries its full catch item and photo lists, regardless of the limit.
        while (_stmt.step()) {
          val _item: TripWithCatch
          val _tmpClientRecordId: String
          _tmpClientRecordId = _stmt.getText(_columnIndexOfClientRecordId)
          val _tmpServerId: Long?
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getLong(_columnIndexOfServerId)
          }
          val _tmpTripDate: String
          _tmpTripDate = _stmt.getText(_columnIndexOfTripDate)
          val _tmpStartTime: String?
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmpStartTime = null
          } else {
            _tmpStartTime = _stmt.getText(_columnIndexOfStartTime)
          }
          val _tmpEndTime: String?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getText(_columnIndexOfEndTime)
          }
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfGpsDeviceUsed)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfGpsDeviceUsed).toInt()
          }
          val _tmpGpsDeviceUsed: Boolean?
          _tmpGpsDeviceUsed = _tmp?.let { it != 0 }
          val _tmpCollectionId: String?
          if (_stmt.isNull(_columnIndexOfCollectionId)) {
            _tmpCollectionId = null
          } else {
            _tmpCollectionId = _stmt.getText(_columnIndexOfCollectionId)
          }
          val _tmpRegionId: Long?
          if (_stmt.isNull(_columnIndexOfRegionId)) {
            _tmpRegionId = null
          } else {
            _tmpRegionId = _stmt.getLong(_columnIndexOfRegionId)
          }
          val _tmpDistrictId: Long?
          if (_stmt.isNull(_columnIndexOfDistrictId)) {
            _tmpDistrictId = null
          } else {
            _tmpDistrictId = _stmt.getLong(_columnIndexOfDistrictId)
          }
          val _tmpLandingSiteId: Long?
          if (_stmt.isNull(_columnIndexOfLandingSiteId)) {
            _tmpLandingSiteId = null
          } else {
            _tmpLandingSiteId = _stmt.getLong(_columnIndexOfLandingSiteId)
          }
          val _tmpLandingSiteNameTyped: String?
          if (_stmt.isNull(_columnIndexOfLandingSiteNameTyped)) {
            _tmpLandingSiteNameTyped = null
          } else {
            _tmpLandingSiteNameTyped = _stmt.getText(_columnIndexOfLandingSiteNameTyped)
          }
          val _tmpLandingDate: String?
          if (_stmt.isNull(_columnIndexOfLandingDate)) {
            _tmpLandingDate = null
          } else {
            _tmpLandingDate = _stmt.getText(_columnIndexOfLandingDate)
          }
          val _tmpGpsLatitude: Double?
          if (_stmt.isNull(_columnIndexOfGpsLatitude)) {
            _tmpGpsLatitude = null
          } else {
            _tmpGpsLatitude = _stmt.getDouble(_columnIndexOfGpsLatitude)
          }
          val _tmpGpsLongitude: Double?
          if (_stmt.isNull(_columnIndexOfGpsLongitude)) {
            _tmpGpsLongitude = null
          } else {
            _tmpGpsLongitude = _stmt.getDouble(_columnIndexOfGpsLongitude)
          }
          val _tmpGpsAccuracyMeters: Double?
          if (_stmt.isNull(_columnIndexOfGpsAccuracyMeters)) {
            _tmpGpsAccuracyMeters = null
          } else {
            _tmpGpsAccuracyMeters = _stmt.getDouble(_columnIndexOfGpsAccuracyMeters)
          }
          val _tmpGpsRecordedAt: Long?
          if (_stmt.isNull(_columnIndexOfGpsRecordedAt)) {
            _tmpGpsRecordedAt = null
          } else {
            _tmpGpsRecordedAt = _stmt.getLong(_columnIndexOfGpsRecordedAt)
          }
          val _tmpVesselType: String?
          if (_stmt.isNull(_columnIndexOfVesselType)) {
            _tmpVesselType = null
          } else {
            _tmpVesselType = _stmt.getText(_columnIndexOfVesselType)
          }
          val _tmpVesselTypeOther: String?
          if (_stmt.isNull(_columnIndexOfVesselTypeOther)) {
            _tmpVesselTypeOther = null
          } else {
            _tmpVesselTypeOther = _stmt.getText(_columnIndexOfVesselTypeOther)
          }
          val _tmpVesselBrand: String?
          if (_stmt.isNull(_columnIndexOfVesselBrand)) {
            _tmpVesselBrand = null
          } else {
            _tmpVesselBrand = _stmt.getText(_columnIndexOfVesselBrand)
          }
          val _tmpVesselRegistration: String?
          if (_stmt.isNull(_columnIndexOfVesselRegistration)) {
            _tmpVesselRegistration = null
          } else {
            _tmpVesselRegistration = _stmt.getText(_columnIndexOfVesselRegistration)
          }
          val _tmpCaptainName: String?
          if (_stmt.isNull(_columnIndexOfCaptainName)) {
            _tmpCaptainName = null
          } else {
            _tmpCaptainName = _stmt.getText(_columnIndexOfCaptainName)
          }
          val _tmpPropulsionType: String?
          if (_stmt.isNull(_columnIndexOfPropulsionType)) {
            _tmpPropulsionType = null
          } else {
            _tmpPropulsionType = _stmt.getText(_columnIndexOfPropulsionType)
          }
          val _tmpHullMaterial: String?
          if (_stmt.isNull(_columnIndexOfHullMaterial)) {
            _tmpHullMaterial = null
          } else {
            _tmpHullMaterial = _stmt.getText(_columnIndexOfHullMaterial)
          }
          val _tmpVesselLengthMeters: Double?
          if (_stmt.isNull(_columnIndexOfVesselLengthMeters)) {
            _tmpVesselLengthMeters = null
          } else {
            _tmpVesselLengthMeters = _stmt.getDouble(_columnIndexOfVesselLengthMeters)
          }
          val _tmpNumberOfFishers: Int
          _tmpNumberOfFishers = _stmt.getLong(_columnIndexOfNumberOfFishers).toInt()
          val _tmpDurationHours: Double?
          if (_stmt.isNull(_columnIndexOfDurationHours)) {
            _tmpDurationHours = null
          } else {
            _tmpDurationHours = _stmt.getDouble(_columnIndexOfDurationHours)
          }
          val _tmpPrimaryGearId: Long?
          if (_stmt.isNull(_columnIndexOfPrimaryGearId)) {
            _tmpPrimaryGearId = null
          } else {
            _tmpPrimaryGearId = _stmt.getLong(_columnIndexOfPrimaryGearId)
          }
          val _tmpSecondaryGearId: Long?
          if (_stmt.isNull(_columnIndexOfSecondaryGearId)) {
            _tmpSecondaryGearId = null
          } else {
            _tmpSecondaryGearId = _stmt.getLong(_columnIndexOfSecondaryGearId)
          }
          val _tmpRemarks: String?
          if (_stmt.isNull(_columnIndexOfRemarks)) {
            _tmpRemarks = null
          } else {
            _tmpRemarks = _stmt.getText(_columnIndexOfRemarks)
          }
          val _tmpLocalState: LocalState
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfLocalState)
          _tmpLocalState = __converters.toState(_tmp_1)
          val _tmpSubmitRequested: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfSubmitRequested).toInt()
          _tmpSubmitRequested = _tmp_2 != 0
          val _tmpTotalWeightKg: Double
          _tmpTotalWeightKg = _stmt.getDouble(_columnIndexOfTotalWeightKg)
          val _tmpTotalValueUsd: Double
          _tmpTotalValueUsd = _stmt.getDouble(_columnIndexOfTotalValueUsd)
          val _tmpRejectionReason: String?
          if (_stmt.isNull(_columnIndexOfRejectionReason)) {
            _tmpRejectionReason = null
          } else {
            _tmpRejectionReason = _stmt.getText(_columnIndexOfRejectionReason)
          }
          val _tmpLastSyncError: String?
          if (_stmt.isNull(_columnIndexOfLastSyncError)) {
            _tmpLastSyncError = null
          } else {
            _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
          }
          val _tmpSyncAttempts: Int
          _tmpSyncAttempts = _stmt.getLong(_columnIndexOfSyncAttempts).toInt()
          val _tmpDeviceCreatedAt: Long
          _tmpDeviceCreatedAt = _stmt.getLong(_columnIndexOfDeviceCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = TripWithCatch(trip=TripEntity(clientRecordId = _tmpClientRecordId,
              serverId = _tmpServerId, tripDate = _tmpTripDate, startTime = _tmpStartTime,
              endTime = _tmpEndTime, gpsDeviceUsed = _tmpGpsDeviceUsed, collectionId =
              _tmpCollectionId, regionId = _tmpRegionId, districtId = _tmpDistrictId,
              landingSiteId = _tmpLandingSiteId, landingSiteNameTyped = _tmpLandingSiteNameTyped,
              landingDate = _tmpLandingDate, gpsLatitude = _tmpGpsLatitude, gpsLongitude =
              _tmpGpsLongitude, gpsAccuracyMeters = _tmpGpsAccuracyMeters, gpsRecordedAt =
              _tmpGpsRecordedAt, vesselType = _tmpVesselType, vesselTypeOther =
              _tmpVesselTypeOther, vesselBrand = _tmpVesselBrand, vesselRegistration =
              _tmpVesselRegistration, captainName = _tmpCaptainName, propulsionType =
              _tmpPropulsionType, hullMaterial = _tmpHullMaterial, vesselLengthMeters =
              _tmpVesselLengthMeters, numberOfFishers = _tmpNumberOfFishers, durationHours =
              _tmpDurationHours, primaryGearId = _tmpPrimaryGearId, secondaryGearId =
              _tmpSecondaryGearId, remarks = _tmpRemarks, localState = _tmpLocalState,
              submitRequested = _tmpSubmitRequested, totalWeightKg = _tmpTotalWeightKg,
              totalValueUsd = _tmpTotalValueUsd, rejectionReason = _tmpRejectionReason,
              lastSyncError = _tmpLastSyncError, syncAttempts = _tmpSyncAttempts,
              deviceCreatedAt = _tmpDeviceCreatedAt, updatedAt = _tmpUpdatedAt),
              catchItems=_collectionCatchItems.getValue(_stmt.getText(_columnIndexOfClientRecordId)),
              photos=_collectionPhotos.getValue(_stmt.getText(_columnIndexOfClientRecordId)))
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live count of trips in the three sync-waiting states. It is re-emitted on every change to
   * trips; changes to photos or catch items do not trigger it.
   */
  public override fun observePendingCount(): Flow<Int> {
    val _sql: String =
        "SELECT COUNT(*) FROM trips WHERE localState IN ('PENDING_SYNC', 'SYNC_FAILED', 'SYNCING')"
    // The false flag means no transaction, which is enough for a single aggregate query.
    return createFlow(__db, false, arrayOf("trips")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always yields exactly one row, so the 0 branch only covers a statement that
        // returns nothing.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live count of trips whose stored state text is VERIFIED, watching only the trips table.
   */
  public override fun observeVerifiedCount(): Flow<Int> {
    // The literal must equal the fromState text for the verified state, or the count stays at 0.
    val _sql: String = "SELECT COUNT(*) FROM trips WHERE localState = 'VERIFIED'"
    return createFlow(__db, false, arrayOf("trips")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live total weight of the non-draft trips on one tripDate. The date is matched as exact text,
   * so it must use the same format as the stored tripDate.
   */
  public override fun observeCatchForDate(date: String): Flow<Double> {
    // COALESCE turns the NULL that SUM returns over zero rows into 0. For example, trips of 12.5
    // and 7.5 kg give 20.0, and a date holding only LOCAL_DRAFT trips gives 0.0.
    val _sql: String = """
        |
        |        SELECT COALESCE(SUM(totalWeightKg), 0) FROM trips
        |        WHERE tripDate = ? AND localState != 'LOCAL_DRAFT'
        |        
        """.trimMargin()
    // Only trips is watched, and totalWeightKg is read from the trip row itself, so a change to
    // catch_items alone does not re-emit.
    return createFlow(__db, false, arrayOf("trips")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, date)
        val _result: Double
        if (_stmt.step()) {
          val _tmp: Double
          _tmp = _stmt.getDouble(0)
          _result = _tmp
        } else {
          _result = 0.0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live number of non-draft trips for an exact tripDate text. Drafts are excluded the same way as
   * in observeCatchForDate, so the two figures describe the same trips.
   */
  public override fun observeTripCountForDate(date: String): Flow<Int> {
    // Uses the same filter as observeCatchForDate; e.g. the two trips above give 2 next to 20.0
    // kg.
    val _sql: String = "SELECT COUNT(*) FROM trips WHERE tripDate = ? AND localState != 'LOCAL_DRAFT'"
    return createFlow(__db, false, arrayOf("trips")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, date)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live list of one trip's photos in ascending id order. It watches only trip_photos, so edits to
   * the trip do not re-emit it.
   */
  public override fun observePhotos(tripId: String): Flow<List<TripPhotoEntity>> {
    val _sql: String = "SELECT * FROM trip_photos WHERE tripClientRecordId = ? ORDER BY id"
    // The watched table is trip_photos alone, so any photo change, even for another trip, reruns
    // the query.
    return createFlow(__db, false, arrayOf("trip_photos")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, tripId)
        // Photo columns are resolved by name once per run, before stepping through the rows.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfClientPhotoId: Int = getColumnIndexOrThrow(_stmt, "clientPhotoId")
        val _columnIndexOfTripClientRecordId: Int = getColumnIndexOrThrow(_stmt,
            "tripClientRecordId")
        val _columnIndexOfCatchItemClientId: Int = getColumnIndexOrThrow(_stmt, "catchItemClientId")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfBytes: Int = getColumnIndexOrThrow(_stmt, "bytes")
        val _columnIndexOfUploaded: Int = getColumnIndexOrThrow(_stmt, "uploaded")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _columnIndexOfLastUploadError: Int = getColumnIndexOrThrow(_stmt, "lastUploadError")
        val _columnIndexOfPermanentlyRejected: Int = getColumnIndexOrThrow(_stmt,
            "permanentlyRejected")
        // A trip with no photos yields an empty list.
        val _result: MutableList<TripPhotoEntity> = mutableListOf<TripPhotoEntity>()
        while (_stmt.step()) {
          val _item: TripPhotoEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpClientPhotoId: String
          _tmpClientPhotoId = _stmt.getText(_columnIndexOfClientPhotoId)
          val _tmpTripClientRecordId: String
          _tmpTripClientRecordId = _stmt.getText(_columnIndexOfTripClientRecordId)
          val _tmpCatchItemClientId: String?
          if (_stmt.isNull(_columnIndexOfCatchItemClientId)) {
            _tmpCatchItemClientId = null
          } else {
            _tmpCatchItemClientId = _stmt.getText(_columnIndexOfCatchItemClientId)
          }
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpBytes: Long
          _tmpBytes = _stmt.getLong(_columnIndexOfBytes)
          val _tmpUploaded: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfUploaded).toInt()
          // uploaded is true for any non-zero stored value.
          _tmpUploaded = _tmp != 0
          val _tmpServerId: Long?
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getLong(_columnIndexOfServerId)
          }
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          val _tmpLastUploadError: String?
          if (_stmt.isNull(_columnIndexOfLastUploadError)) {
            _tmpLastUploadError = null
          } else {
            _tmpLastUploadError = _stmt.getText(_columnIndexOfLastUploadError)
          }
          val _tmpPermanentlyRejected: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPermanentlyRejected).toInt()
          _tmpPermanentlyRejected = _tmp_1 != 0
          _item =
              TripPhotoEntity(id = _tmpId, clientPhotoId = _tmpClientPhotoId,
              tripClientRecordId = _tmpTripClientRecordId, catchItemClientId =
              _tmpCatchItemClientId, localPath = _tmpLocalPath, kind = _tmpKind, bytes =
              _tmpBytes, uploaded = _tmpUploaded, serverId = _tmpServerId, uploadAttempts =
              _tmpUploadAttempts, lastUploadError = _tmpLastUploadError, permanentlyRejected =
              _tmpPermanentlyRejected)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns up to limit photos still to upload, meaning neither uploaded nor permanently rejected,
   * lowest id first.
   */
  public override suspend fun pendingPhotos(limit: Int): List<TripPhotoEntity> {
    // Photos rejected as permanent are skipped no matter how many attempts they have, and
    // uploadAttempts itself does not filter.
    val _sql: String = """
        |
        |        SELECT * FROM trip_photos
        |        WHERE uploaded = 0 AND permanentlyRejected = 0
        |        ORDER BY id LIMIT ?
        |    
        """.trimMargin()
    // Runs read-only and without a transaction, because it is a single query with no child
    // loading.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The same LIMIT rules apply as in pendingBatch: 0 gives an empty list and a negative
        // value has no upper bound.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfClientPhotoId: Int = getColumnIndexOrThrow(_stmt, "clientPhotoId")
        val _columnIndexOfTripClientRecordId: Int = getColumnIndexOrThrow(_stmt,
            "tripClientRecordId")
        val _columnIndexOfCatchItemClientId: Int = getColumnIndexOrThrow(_stmt, "catchItemClientId")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfBytes: Int = getColumnIndexOrThrow(_stmt, "bytes")
        val _columnIndexOfUploaded: Int = getColumnIndexOrThrow(_stmt, "uploaded")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _columnIndexOfLastUploadError: Int = getColumnIndexOrThrow(_stmt, "lastUploadError")
        val _columnIndexOfPermanentlyRejected: Int = getColumnIndexOrThrow(_stmt,
            "permanentlyRejected")
        val _result: MutableList<TripPhotoEntity> = mutableListOf<TripPhotoEntity>()
        while (_stmt.step()) {
          val _item: TripPhotoEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpClientPhotoId: String
          _tmpClientPhotoId = _stmt.getText(_columnIndexOfClientPhotoId)
          val _tmpTripClientRecordId: String
          _tmpTripClientRecordId = _stmt.getText(_columnIndexOfTripClientRecordId)
          val _tmpCatchItemClientId: String?
          if (_stmt.isNull(_columnIndexOfCatchItemClientId)) {
            _tmpCatchItemClientId = null
          } else {
            _tmpCatchItemClientId = _stmt.getText(_columnIndexOfCatchItemClientId)
          }
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpBytes: Long
          _tmpBytes = _stmt.getLong(_columnIndexOfBytes)
          val _tmpUploaded: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfUploaded).toInt()
          _tmpUploaded = _tmp != 0
          val _tmpServerId: Long?
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getLong(_columnIndexOfServerId)
          }
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          val _tmpLastUploadError: String?
          if (_stmt.isNull(_columnIndexOfLastUploadError)) {
            _tmpLastUploadError = null
          } else {
            _tmpLastUploadError = _stmt.getText(_columnIndexOfLastUploadError)
          }
          val _tmpPermanentlyRejected: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPermanentlyRejected).toInt()
          _tmpPermanentlyRejected = _tmp_1 != 0
          _item =
              TripPhotoEntity(id = _tmpId, clientPhotoId = _tmpClientPhotoId,
              tripClientRecordId = _tmpTripClientRecordId, catchItemClientId =
              _tmpCatchItemClientId, localPath = _tmpLocalPath, kind = _tmpKind, bytes =
              _tmpBytes, uploaded = _tmpUploaded, serverId = _tmpServerId, uploadAttempts =
              _tmpUploadAttempts, lastUploadError = _tmpLastUploadError, permanentlyRejected =
              _tmpPermanentlyRejected)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live count using the same filter as pendingPhotos, so it equals what pendingPhotos would
   * return with no limit.
   */
  public override fun observePendingPhotoCount(): Flow<Int> {
    val _sql: String =
        "SELECT COUNT(*) FROM trip_photos WHERE uploaded = 0 AND permanentlyRejected = 0"
    // Only trip_photos is watched, so the count changes when a photo is inserted, marked or
    // deleted.
    return createFlow(__db, false, arrayOf("trip_photos")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one photo by its rowid and returns null when none matches.
   */
  public override suspend fun photoById(id: Long): TripPhotoEntity? {
    val _sql: String = "SELECT * FROM trip_photos WHERE id = ?"
    // A single-row read needs no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfClientPhotoId: Int = getColumnIndexOrThrow(_stmt, "clientPhotoId")
        val _columnIndexOfTripClientRecordId: Int = getColumnIndexOrThrow(_stmt,
            "tripClientRecordId")
        val _columnIndexOfCatchItemClientId: Int = getColumnIndexOrThrow(_stmt, "catchItemClientId")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfBytes: Int = getColumnIndexOrThrow(_stmt, "bytes")
        val _columnIndexOfUploaded: Int = getColumnIndexOrThrow(_stmt, "uploaded")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _columnIndexOfLastUploadError: Int = getColumnIndexOrThrow(_stmt, "lastUploadError")
        val _columnIndexOfPermanentlyRejected: Int = getColumnIndexOrThrow(_stmt,
            "permanentlyRejected")
        // The id is the row's key, so at most one row is decoded.
        val _result: TripPhotoEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpClientPhotoId: String
          _tmpClientPhotoId = _stmt.getText(_columnIndexOfClientPhotoId)
          val _tmpTripClientRecordId: String
          _tmpTripClientRecordId = _stmt.getText(_columnIndexOfTripClientRecordId)
          val _tmpCatchItemClientId: String?
          if (_stmt.isNull(_columnIndexOfCatchItemClientId)) {
            _tmpCatchItemClientId = null
          } else {
            _tmpCatchItemClientId = _stmt.getText(_columnIndexOfCatchItemClientId)
          }
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpBytes: Long
          _tmpBytes = _stmt.getLong(_columnIndexOfBytes)
          val _tmpUploaded: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfUploaded).toInt()
          _tmpUploaded = _tmp != 0
          val _tmpServerId: Long?
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getLong(_columnIndexOfServerId)
          }
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          val _tmpLastUploadError: String?
          if (_stmt.isNull(_columnIndexOfLastUploadError)) {
            _tmpLastUploadError = null
          } else {
            _tmpLastUploadError = _stmt.getText(_columnIndexOfLastUploadError)
          }
          val _tmpPermanentlyRejected: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPermanentlyRejected).toInt()
          _tmpPermanentlyRejected = _tmp_1 != 0
          _result =
              TripPhotoEntity(id = _tmpId, clientPhotoId = _tmpClientPhotoId,
              tripClientRecordId = _tmpTripClientRecordId, catchItemClientId =
              _tmpCatchItemClientId, localPath = _tmpLocalPath, kind = _tmpKind, bytes =
              _tmpBytes, uploaded = _tmpUploaded, serverId = _tmpServerId, uploadAttempts =
              _tmpUploadAttempts, lastUploadError = _tmpLastUploadError, permanentlyRejected =
              _tmpPermanentlyRejected)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of observePhotos, with the same query and the same order.
   */
  public override suspend fun photosFor(tripId: String): List<TripPhotoEntity> {
    val _sql: String = "SELECT * FROM trip_photos WHERE tripClientRecordId = ? ORDER BY id"
    // Runs read-only without a transaction and returns a fresh list each call.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, tripId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfClientPhotoId: Int = getColumnIndexOrThrow(_stmt, "clientPhotoId")
        val _columnIndexOfTripClientRecordId: Int = getColumnIndexOrThrow(_stmt,
            "tripClientRecordId")
        val _columnIndexOfCatchItemClientId: Int = getColumnIndexOrThrow(_stmt, "catchItemClientId")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfBytes: Int = getColumnIndexOrThrow(_stmt, "bytes")
        val _columnIndexOfUploaded: Int = getColumnIndexOrThrow(_stmt, "uploaded")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _columnIndexOfLastUploadError: Int = getColumnIndexOrThrow(_stmt, "lastUploadError")
        val _columnIndexOfPermanentlyRejected: Int = getColumnIndexOrThrow(_stmt,
            "permanentlyRejected")
        val _result: MutableList<TripPhotoEntity> = mutableListOf<TripPhotoEntity>()
        while (_stmt.step()) {
          val _item: TripPhotoEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpClientPhotoId: String
          _tmpClientPhotoId = _stmt.getText(_columnIndexOfClientPhotoId)
          val _tmpTripClientRecordId: String
          _tmpTripClientRecordId = _stmt.getText(_columnIndexOfTripClientRecordId)
          val _tmpCatchItemClientId: String?
          if (_stmt.isNull(_columnIndexOfCatchItemClientId)) {
            _tmpCatchItemClientId = null
          } else {
            _tmpCatchItemClientId = _stmt.getText(_columnIndexOfCatchItemClientId)
          }
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpBytes: Long
          _tmpBytes = _stmt.getLong(_columnIndexOfBytes)
          val _tmpUploaded: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfUploaded).toInt()
          _tmpUploaded = _tmp != 0
          val _tmpServerId: Long?
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getLong(_columnIndexOfServerId)
          }
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          val _tmpLastUploadError: String?
          if (_stmt.isNull(_columnIndexOfLastUploadError)) {
            _tmpLastUploadError = null
          } else {
            _tmpLastUploadError = _stmt.getText(_columnIndexOfLastUploadError)
          }
          val _tmpPermanentlyRejected: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPermanentlyRejected).toInt()
          _tmpPermanentlyRejected = _tmp_1 != 0
          _item =
              TripPhotoEntity(id = _tmpId, clientPhotoId = _tmpClientPhotoId,
              tripClientRecordId = _tmpTripClientRecordId, catchItemClientId =
              _tmpCatchItemClientId, localPath = _tmpLocalPath, kind = _tmpKind, bytes =
              _tmpBytes, uploaded = _tmpUploaded, serverId = _tmpServerId, uploadAttempts =
              _tmpUploadAttempts, lastUploadError = _tmpLastUploadError, permanentlyRejected =
              _tmpPermanentlyRejected)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every catch item of a trip in its own transaction; the statement deletes only from
   * catch_items. Nothing is reported when the trip has no items.
   */
  public override suspend fun clearCatchItems(tripId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM catch_items WHERE tripClientRecordId = ?"
    // use closes the statement even if step throws; step runs the DELETE once.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, tripId)
      _stmt.step()
    }
  }

  /**
   * Deletes the trips row with this clientRecordId; an unknown id deletes nothing and is not
   * reported.
   */
  public override suspend fun deleteTrip(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM trips WHERE clientRecordId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Sets the same state and updatedAt on every listed trip with one statement, in one transaction.
   */
  public override suspend fun markState(
    ids: List<String>,
    state: LocalState,
    now: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    // Parameters 1 and 2 are the state and the timestamp, and the id placeholders follow. For
    // example, ids a and b give IN (?,?), bound at positions 3 and 4. An empty list writes no
    // placeholders.
    _stringBuilder.append("UPDATE trips SET localState = ?, updatedAt = ? WHERE clientRecordId IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The state goes through the same converter as the stored column, so the written text
      // matches what the queries compare against.
      _stmt.bindText(_argIndex, __converters.fromState(state))
      _argIndex = 2
      _stmt.bindLong(_argIndex, now)
      _argIndex = 3
      // Ids not present in the table are simply unmatched; a duplicate id is bound twice but
      // updates its row once.
      for (_item: String in ids) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      // A single step executes the UPDATE; the number of changed rows is not returned.
      _stmt.step()
    }
  }

  /**
   * Records a successful sync. It sets state and serverId, clears lastSyncError, resets
   * syncAttempts to 0 and stamps updatedAt. collectionId is replaced only when a non-null value is
   * passed.
   */
  public override suspend fun markSynced(
    id: String,
    serverId: Long?,
    state: LocalState,
    collectionId: String?,
    now: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "\n        UPDATE trips\n        SET localState = ?, serverId = ?, lastSyncError = NULL,\n            collectionId = COALESCE(?, collectionId),\n            syncAttempts = 0, updatedAt = ?\n        WHERE clientRecordId = ?\n        "
    // The statement is prepared on the transaction's connection and closed by use after one step.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, __converters.fromState(state))
      _argIndex = 2
      // serverId is written as given, so passing null stores NULL instead of keeping the old
      // server id.
      if (serverId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, serverId)
      }
      _argIndex = 3
      // A null collectionId binds NULL, which COALESCE turns back into the existing column value.
      if (collectionId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, collectionId)
      }
      _argIndex = 4
      _stmt.bindLong(_argIndex, now)
      _argIndex = 5
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Records a failed sync by storing the new state and error text and adding one to syncAttempts.
   * The increment is done by SQLite from the current stored value, so it does not depend on an
   * entity copy read earlier; e.g. 2 becomes 3.
   */
  public override suspend fun markFailed(
    id: String,
    error: String,
    state: LocalState,
    now: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "\n        UPDATE trips\n        SET localState = ?, lastSyncError = ?,\n            syncAttempts = syncAttempts + 1, updatedAt = ?\n        WHERE clientRecordId = ?\n        "
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The caller picks the state, so a failure can be recorded as a retryable state or as any
      // other state.
      _stmt.bindText(_argIndex, __converters.fromState(state))
      _argIndex = 2
      _stmt.bindText(_argIndex, error)
      _argIndex = 3
      _stmt.bindLong(_argIndex, now)
      _argIndex = 4
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Applies a status reported by the server. rejectionReason is always overwritten, so null clears
   * it. serverId and collectionId keep their existing values when null is passed, through
   * COALESCE.
   */
  public override suspend fun applyServerStatus(
    id: String,
    state: LocalState,
    reason: String?,
    serverId: Long?,
    collectionId: String?,
    now: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "\n        UPDATE trips\n        SET localState = ?,\n            rejectionReason = ?,\n            serverId = COALESCE(?, serverId),\n            collectionId = COALESCE(?, collectionId),\n            updatedAt = ?\n        WHERE clientRecordId = ?\n        "
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Parameters are bound in the order of the SET list, with the WHERE key last at position 6.
      _stmt.bindText(_argIndex, __converters.fromState(state))
      _argIndex = 2
      // Binding NULL here clears any earlier rejectionReason.
      if (reason == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, reason)
      }
      _argIndex = 3
      // Unlike markSynced, a null serverId here leaves the stored server id unchanged.
      if (serverId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, serverId)
      }
      _argIndex = 4
      if (collectionId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, collectionId)
      }
      _argIndex = 5
      _stmt.bindLong(_argIndex, now)
      _argIndex = 6
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Marks a photo uploaded. uploaded becomes 1, serverId is overwritten (null stores NULL) and
   * lastUploadError is cleared. uploadAttempts is left as it is. The photo then drops out of
   * pendingPhotos and observePendingPhotoCount.
   */
  public override suspend fun markPhotoUploaded(id: Long, serverId: Long?): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE trip_photos SET uploaded = 1, serverId = ?, lastUploadError = NULL WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // serverId is bound first because it is the first placeholder; the photo id is second.
      if (serverId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, serverId)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Records a failed upload. It adds one to uploadAttempts in SQL, stores the error, and writes
   * permanentlyRejected from permanent.
   */
  public override suspend fun markPhotoFailed(
    id: Long,
    error: String,
    permanent: Boolean,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "\n        UPDATE trip_photos\n        SET uploadAttempts = uploadAttempts + 1,\n            lastUploadError = ?,\n            permanentlyRejected = ?\n        WHERE id = ?\n    "
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, error)
      _argIndex = 2
      // true removes the photo from pendingPhotos, while false writes 0, which also clears an
      // earlier rejection.
      _stmt.bindLong(_argIndex, if (permanent) 1L else 0L)
      _argIndex = 3
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Deletes one photo row by id; only the database row is removed here, and the file at localPath
   * is not touched.
   */
  public override suspend fun deletePhoto(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM trip_photos WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Fills the lists in _map with catch_items rows whose tripClientRecordId is one of the map's
   * keys. Each of the four trip reads calls it after its first pass has registered the keys.
   */
  private fun __fetchRelationshipcatchItemsAsslFisheriesCollectorDataLocalCatchItemEntity(_connection: SQLiteConnection, _map: ArrayMap<String, MutableList<CatchItemEntity>>) {
    val __mapKeySet: Set<String> = _map.keys
    // No keys means the trip query returned no rows, so no query is made.
    if (__mapKeySet.isEmpty()) {
      return
    }
    // Maps with more than 999 keys are handed to recursiveFetchArrayMap, which splits them and
    // calls this method again on smaller sub-maps. For example, 2500 trips lead to three calls,
    // none above 999 keys.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true) { _tmpMap ->
        __fetchRelationshipcatchItemsAsslFisheriesCollectorDataLocalCatchItemEntity(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // The columns are named explicitly, so their positions are fixed at 0 to 10 below instead of
    // being looked up.
    _stringBuilder.append("SELECT `id`,`tripClientRecordId`,`speciesId`,`speciesName`,`speciesLocalName`,`speciesScientificName`,`weightKg`,`fishCount`,`clientItemId`,`avgLengthCm`,`pricePerKg` FROM `catch_items` WHERE `tripClientRecordId` IN (")
    val _inputSize: Int = __mapKeySet.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // One placeholder per key is bound before the rows are read.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Keys are bound in the map's iteration order, which does not matter for IN.
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      // If the key column cannot be found, the method returns without adding anything and the
      // lists stay empty; the finally block still closes the statement.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "tripClientRecordId")
      if (_itemKeyIndex == -1) {
        return
      }
      // These fixed positions match the SELECT list above and must change if that list does.
      val _columnIndexOfId: Int = 0
      val _columnIndexOfTripClientRecordId: Int = 1
      val _columnIndexOfSpeciesId: Int = 2
      val _columnIndexOfSpeciesName: Int = 3
      val _columnIndexOfSpeciesLocalName: Int = 4
      val _columnIndexOfSpeciesScientificName: Int = 5
      val _columnIndexOfWeightKg: Int = 6
      val _columnIndexOfFishCount: Int = 7
      val _columnIndexOfClientItemId: Int = 8
      val _columnIndexOfAvgLengthCm: Int = 9
      val _columnIndexOfPricePerKg: Int = 10
      // Each row is one catch item. The query has no ORDER BY, so items within a trip come back in
      // whatever order SQLite returns them.
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_itemKeyIndex)
        // Rows whose key is not in this map are skipped. Each matching row is appended, so a trip
        // with three catch items ends with a list of three.
        val _tmpRelation: MutableList<CatchItemEntity>? = _map[_tmpKey]
        if (_tmpRelation != null) {
          val _item_1: CatchItemEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTripClientRecordId: String
          _tmpTripClientRecordId = _stmt.getText(_columnIndexOfTripClientRecordId)
          val _tmpSpeciesId: Long
          _tmpSpeciesId = _stmt.getLong(_columnIndexOfSpeciesId)
          val _tmpSpeciesName: String
          _tmpSpeciesName = _stmt.getText(_columnIndexOfSpeciesName)
          val _tmpSpeciesLocalName: String?
          if (_stmt.isNull(_columnIndexOfSpeciesLocalName)) {
            _tmpSpeciesLocalName = null
          } else {
            _tmpSpeciesLocalName = _stmt.getText(_columnIndexOfSpeciesLocalName)
          }
          val _tmpSpeciesScientificName: String?
          if (_stmt.isNull(_columnIndexOfSpeciesScientificName)) {
            _tmpSpeciesScientificName = null
          } else {
            _tmpSpeciesScientificName = _stmt.getText(_columnIndexOfSpeciesScientificName)
          }
          val _tmpWeightKg: Double
          _tmpWeightKg = _stmt.getDouble(_columnIndexOfWeightKg)
          val _tmpFishCount: Int?
          if (_stmt.isNull(_columnIndexOfFishCount)) {
            _tmpFishCount = null
          } else {
            _tmpFishCount = _stmt.getLong(_columnIndexOfFishCount).toInt()
          }
          val _tmpClientItemId: String?
          if (_stmt.isNull(_columnIndexOfClientItemId)) {
            _tmpClientItemId = null
          } else {
            _tmpClientItemId = _stmt.getText(_columnIndexOfClientItemId)
          }
          val _tmpAvgLengthCm: Double?
          if (_stmt.isNull(_columnIndexOfAvgLengthCm)) {
            _tmpAvgLengthCm = null
          } else {
            _tmpAvgLengthCm = _stmt.getDouble(_columnIndexOfAvgLengthCm)
          }
          val _tmpPricePerKg: Double
          _tmpPricePerKg = _stmt.getDouble(_columnIndexOfPricePerKg)
          _item_1 = CatchItemEntity(id = _tmpId, tripClientRecordId = _tmpTripClientRecordId,
              speciesId = _tmpSpeciesId, speciesName = _tmpSpeciesName, speciesLocalName =
              _tmpSpeciesLocalName, speciesScientificName = _tmpSpeciesScientificName, weightKg =
              _tmpWeightKg, fishCount = _tmpFishCount, clientItemId = _tmpClientItemId, avgLengthCm
              = _tmpAvgLengthCm, pricePerKg = _tmpPricePerKg)
          // Appending mutates the list already stored in the caller's map, which is how the caller
          // sees the results.
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      // The statement is closed even when decoding throws.
      _stmt.close()
    }
  }

  /**
   * Does the same batching for trip_photos: keyed by tripClientRecordId, with fixed column
   * positions 0 to 11, and each row appended to its trip's photo list.
   */
  private
      fun __fetchRelationshiptripPhotosAsslFisheriesCollectorDataLocalTripPhotoEntity(_connection: SQLiteConnection, _map: ArrayMap<String, MutableList<TripPhotoEntity>>) {
    val __mapKeySet: Set<String> = _map.keys
    if (__mapKeySet.isEmpty()) {
      return
    }
    // Uses the same splitting above 999 keys as the catch-item fetcher.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true) { _tmpMap ->
        __fetchRelationshiptripPhotosAsslFisheriesCollectorDataLocalTripPhotoEntity(_connection,
            _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // There is no ORDER BY, so photo order inside TripWithCatch is not defined by this query,
    // unlike observePhotos and photosFor, which order by id.
    _stringBuilder.append("SELECT `id`,`clientPhotoId`,`tripClientRecordId`,`catchItemClientId`,`localPath`,`kind`,`bytes`,`uploaded`,`serverId`,`uploadAttempts`,`lastUploadError`,`permanentlyRejected` FROM `trip_photos` WHERE `tripClientRecordId` IN (")
    val _inputSize: Int = __mapKeySet.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      // A missing key column returns early and leaves every photo list empty.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "tripClientRecordId")
      if (_itemKeyIndex == -1) {
        return
      }
      // These positions follow the SELECT list above, 0 to 11.
      val _columnIndexOfId: Int = 0
      val _columnIndexOfClientPhotoId: Int = 1
      val _columnIndexOfTripClientRecordId: Int = 2
      val _columnIndexOfCatchItemClientId: Int = 3
      val _columnIndexOfLocalPath: Int = 4
      val _columnIndexOfKind: Int = 5
      val _columnIndexOfBytes: Int = 6
      val _columnIndexOfUploaded: Int = 7
      val _columnIndexOfServerId: Int = 8
      val _columnIndexOfUploadAttempts: Int = 9
      val _columnIndexOfLastUploadError: Int = 10
      val _columnIndexOfPermanentlyRejected: Int = 11
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_itemKeyIndex)
        // Photos whose trip key is absent from the map are ignored; matching ones are added to the
        // list held by the caller.
        val _tmpRelation: MutableList<TripPhotoEntity>? = _map[_tmpKey]
        if (_tmpRelation != null) {
          val _item_1: TripPhotoEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpClientPhotoId: String
          _tmpClientPhotoId = _stmt.getText(_columnIndexOfClientPhotoId)
          val _tmpTripClientRecordId: String
          _tmpTripClientRecordId = _stmt.getText(_columnIndexOfTripClientRecordId)
          val _tmpCatchItemClientId: String?
          if (_stmt.isNull(_columnIndexOfCatchItemClientId)) {
            _tmpCatchItemClientId = null
          } else {
            _tmpCatchItemClientId = _stmt.getText(_columnIndexOfCatchItemClientId)
          }
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpBytes: Long
          _tmpBytes = _stmt.getLong(_columnIndexOfBytes)
          val _tmpUploaded: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfUploaded).toInt()
          _tmpUploaded = _tmp != 0
          val _tmpServerId: Long?
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getLong(_columnIndexOfServerId)
          }
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          val _tmpLastUploadError: String?
          if (_stmt.isNull(_columnIndexOfLastUploadError)) {
            _tmpLastUploadError = null
          } else {
            _tmpLastUploadError = _stmt.getText(_columnIndexOfLastUploadError)
          }
          val _tmpPermanentlyRejected: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPermanentlyRejected).toInt()
          _tmpPermanentlyRejected = _tmp_1 != 0
          _item_1 =
              TripPhotoEntity(id = _tmpId, clientPhotoId = _tmpClientPhotoId,
              tripClientRecordId = _tmpTripClientRecordId, catchItemClientId =
              _tmpCatchItemClientId, localPath = _tmpLocalPath, kind = _tmpKind, bytes =
              _tmpBytes, uploaded = _tmpUploaded, serverId = _tmpServerId, uploadAttempts =
              _tmpUploadAttempts, lastUploadError = _tmpLastUploadError, permanentlyRejected =
              _tmpPermanentlyRejected)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * The companion exposes only what the database needs when it builds this class.
   */
  public companion object {
    /**
     * Returns no classes, because __converters is constructed inside this class rather than
     * supplied from outside.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
