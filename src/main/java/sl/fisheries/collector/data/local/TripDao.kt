/*
 * Room data access for locally recorded fishing trips, their catch items and their photos, driving
 * an offline-first sync. saveTripWithCatch saves a trip, and pendingBatch picks it up while it is
 * in a pending state. After each push, markSynced, applyServerStatus or markFailed moves it on.
 * Photos are queued with insertPhoto but only become eligible in pendingPhotos once their parent
 * trip is SYNCED with a server id, and they leave that queue through markPhotoUploaded or a
 * permanent markPhotoFailed. The Flow queries re-emit when their tables change, feeding counters
 * and lists.
 */
package sl.fisheries.collector.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface TripDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertTrip(trip: TripEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCatchItems(items: List<CatchItemEntity>)

    @Query("DELETE FROM catch_items WHERE tripClientRecordId = :tripId")
    suspend fun clearCatchItems(tripId: String)

    /** Save a trip (create or edit) and replace its catch — same record, fixed id. */
    @Transaction
    suspend fun saveTripWithCatch(trip: TripEntity, items: List<CatchItemEntity>) {
        // Totals come from the items passed in, not from stored rows: items of 10 kg at 2.5 and 4
        // kg at 5.0 give totalWeight 14 and totalValue 45. An empty list gives 0 for both.
        val totalWeight = items.sumOf { it.weightKg }
        val totalValue = items.sumOf { it.weightKg * it.pricePerKg }
        upsertTrip(
            trip.copy(
                totalWeightKg = totalWeight,
                totalValueUsd = totalValue,
                updatedAt = System.currentTimeMillis(),
            ),
        )
        // Old items are deleted before the insert so that items removed during an edit do not
        // linger. The surrounding transaction keeps trip and catch consistent if any step fails.
        clearCatchItems(trip.clientRecordId)
        // Every item is re-keyed to this trip's clientRecordId, whatever value it arrived with.
        insertCatchItems(items.map { it.copy(tripClientRecordId = trip.clientRecordId) })
    }

    @Update
    suspend fun updateTrip(trip: TripEntity)

    /** Trips that still need to be pushed to the server, oldest first. */
    @Transaction
    @Query(
        "SELECT * FROM trips WHERE localState IN ('CREATED_LOCALLY','SYNC_FAILED','FAILED_VALIDATION') " +
            "ORDER BY locallyCreatedAtMillis ASC LIMIT :limit",
    )
    /**
     * SYNCING is excluded, so a trip already being pushed is not picked up twice, although
     * observePendingCount still counts it.
     */
    suspend fun pendingBatch(limit: Int = 50): List<TripWithCatch>

    @Transaction
    @Query("SELECT * FROM trips ORDER BY tripDate DESC, locallyCreatedAtMillis DESC")
    fun observeAll(): Flow<List<TripWithCatch>>

    @Transaction
    @Query("SELECT * FROM trips WHERE localState IN (:states) ORDER BY tripDate DESC")
    fun observeByState(states: List<LocalState>): Flow<List<TripWithCatch>>

    @Query("SELECT * FROM trips WHERE clientRecordId = :id")
    suspend fun find(id: String): TripWithCatch?

    @Query("DELETE FROM trips WHERE clientRecordId = :id")
    suspend fun deleteTrip(id: String)

    /**
     * Only state and updatedAtMillis change; the sync error and retry count are left untouched.
     */
    @Query("UPDATE trips SET localState = :state, updatedAtMillis = :now WHERE clientRecordId IN (:ids)")
    suspend fun markState(ids: List<String>, state: LocalState, now: Long = System.currentTimeMillis())

    @Query(
        "UPDATE trips SET serverId = :serverId, localState = :state, " +
            "referenceCode = :collectionId, syncedAtMillis = :now, " +
            "lastSyncError = NULL WHERE clientRecordId = :id",
    )
    /**
     * Unlike applyServerStatus, a null serverId here overwrites any stored server id with NULL,
     * and a null collectionId clears referenceCode.
     */
    suspend fun markSynced(
        id: String,
        serverId: Long?,
        state: LocalState,
        collectionId: String? = null,
        now: Long = System.currentTimeMillis(),
    )

    @Query(
        "UPDATE trips SET localState = :state, lastSyncError = :error, " +
            "syncRetryCount = syncRetryCount + 1, updatedAtMillis = :now WHERE clientRecordId = :id",
    )
    /**
     * syncRetryCount grows by one per call. With the default SYNC_FAILED state, the trip stays in
     * pendingBatch's set and is retried.
     */
    suspend fun markFailed(
        id: String,
        error: String,
        state: LocalState = LocalState.SYNC_FAILED,
        now: Long = System.currentTimeMillis(),
    )

    /** Record the server verdict after a push. */
    @Query(
        "UPDATE trips SET localState = :state, serverReviewStatus = :reason, " +
            "serverId = COALESCE(:serverId, serverId), " +
            "referenceCode = COALESCE(:collectionId, referenceCode), " +
            "syncedAtMillis = :now, lastSyncError = NULL WHERE clientRecordId = :id",
    )
    /**
     * COALESCE keeps the stored serverId and referenceCode when the matching argument is null, so
     * a verdict without ids does not erase earlier ones. A reason of NORMAL is what
     * observeVerifiedCount counts.
     */
    suspend fun applyServerStatus(
        id: String,
        state: LocalState,
        reason: String?,
        serverId: Long? = null,
        collectionId: String? = null,
        now: Long = System.currentTimeMillis(),
    )

    /** Total catch weight recorded for a date. */
    @Query(
        "SELECT COALESCE(SUM(totalCatchWeightKg), 0) FROM trips " +
            "WHERE state != 'DELETED' AND tripDate = :date",
    )
    fun observeCatchForDate(date: String): Flow<Double>

    @Query("SELECT COUNT(*) FROM trips WHERE state != 'DELETED' AND tripDate = :date")
    fun observeTripCountForDate(date: String): Flow<Int>

    @Query(
        "SELECT COUNT(*) FROM trips WHERE state != 'DELETED' AND localState IN " +
            "('CREATED_LOCALLY','SYNCING','SYNC_FAILED','FAILED_VALIDATION')",
    )
    fun observePendingCount(): Flow<Int>

    /** Trips the server reviewed as normal. */
    @Query("SELECT COUNT(*) FROM trips WHERE state != 'DELETED' AND serverReviewStatus = 'NORMAL'")
    fun observeVerifiedCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM trip_photos WHERE uploaded = 0 AND permanentlyRejected = 0")
    fun observePendingPhotoCount(): Flow<Int>

    /** All of a trip's photos, oldest first. */
    @Query("SELECT * FROM trip_photos WHERE tripClientRecordId = :tripId ORDER BY id ASC")
    suspend fun photosFor(tripId: String): List<TripPhotoEntity>

    @Query("SELECT * FROM trip_photos WHERE tripClientRecordId = :tripId ORDER BY id ASC")
    fun observePhotos(tripId: String): Flow<List<TripPhotoEntity>>

    /**
     * Queue a photo. IGNORE (not REPLACE): a photo whose id already exists is
     * simply skipped; genuinely new photos (id = 0) insert normally.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertPhoto(photo: TripPhotoEntity): Long

    @Query("DELETE FROM trip_photos WHERE id = :id")
    suspend fun deletePhoto(id: Long)

    /** Photos ready to upload: the parent trip is synced and has a server id. */
    @Transaction
    @Query(
        "SELECT p.* FROM trip_photos p " +
            "INNER JOIN trips t ON t.clientRecordId = p.tripClientRecordId " +
            "WHERE p.uploaded = 0 AND p.permanentlyRejected = 0 " +
            "AND t.localState = 'SYNCED' AND t.serverId IS NOT NULL " +
            "ORDER BY p.id ASC LIMIT :limit",
    )
    /**
     * Rejected and already-uploaded photos are skipped, and the join holds back photos whose trip
     * has not yet synced. Results come oldest photo id first, at most limit rows.
     */
    suspend fun pendingPhotos(limit: Int = 20): List<TripPhotoEntity>

    @Query("SELECT * FROM trip_photos WHERE id = :id")
    suspend fun photoById(id: Long): TripPhotoEntity?

    @Query(
        "UPDATE trip_photos SET uploaded = 1, serverId = :serverId, lastUploadError = NULL " +
            "WHERE id = :id",
    )
    suspend fun markPhotoUploaded(id: Long, serverId: Long?)

    @Query(
        "UPDATE trip_photos SET uploadAttempts = uploadAttempts + 1, lastUploadError = :error, " +
            "permanentlyRejected = CASE WHEN :permanent = 1 THEN 1 ELSE permanentlyRejected END " +
            "WHERE id = :id",
    )
    /**
     * Attempts increase on every failure. permanent = true latches permanentlyRejected to 1, while
     * false leaves the existing flag as it is, so this method never clears a rejection.
     */
    suspend fun markPhotoFailed(id: Long, error: String, permanent: Boolean)
}
