package sl.fisheries.collector.data.repository

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException
import java.time.Instant
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.Flow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import sl.fisheries.collector.data.local.BoatEntity
import sl.fisheries.collector.data.local.CatchItemEntity
import sl.fisheries.collector.data.local.DistrictEntity
import sl.fisheries.collector.data.local.GearEntity
import sl.fisheries.collector.data.local.LandingSiteEntity
import sl.fisheries.collector.data.local.LocalState
import sl.fisheries.collector.data.local.ReferenceDao
import sl.fisheries.collector.data.local.RegionEntity
import sl.fisheries.collector.data.local.SpeciesEntity
import sl.fisheries.collector.data.local.TripDao
import sl.fisheries.collector.data.local.TripEntity
import sl.fisheries.collector.data.local.TripPhotoEntity
import sl.fisheries.collector.data.local.TripWithCatch
import sl.fisheries.collector.data.remote.CatchItemPayload
import sl.fisheries.collector.data.remote.FisheriesApi
import sl.fisheries.collector.data.remote.PagedResponse
import sl.fisheries.collector.data.remote.SyncPushRequest
import sl.fisheries.collector.data.remote.TokenStore
import sl.fisheries.collector.data.remote.TripPayload
import sl.fisheries.collector.sync.SyncWorker

class TripRepository(
    // Needed to schedule sync workers.
    private val context: Context,
    private val tripDao: TripDao,
    private val referenceDao: ReferenceDao,
    private val api: FisheriesApi,
    private val tokenStore: TokenStore,
) {
    /**
     * Read from the token store on each use rather than kept on the repository.
     */
    private val deviceId: String get() = tokenStore.deviceId

    fun observeTrips(): Flow<List<TripWithCatch>> = tripDao.observeAll()
    fun observePendingCount(): Flow<Int> = tripDao.observePendingCount()
    fun observeTodayCatch(date: String): Flow<Double> = tripDao.observeCatchForDate(date)

    /**
     * Persists the trip with its catch rows and catch photos. submit=true queues the record for upload and
     * starts a sync right away; false keeps it as a local draft.
     */
    suspend fun saveTrip(
        trip: TripEntity,
        items: List<CatchItemEntity>,
        submit: Boolean,
        catchPhotos: List<CatchPhotoDraft> = emptyList(),
    ): String {
        val state = if (submit) LocalState.PENDING_SYNC else LocalState.LOCAL_DRAFT
        // The caller's trip is copied, so its own localState and submitRequested are left as
        // passed in.
        val record = trip.copy(localState = state, submitRequested = submit)
        tripDao.saveTripWithCatch(record, items)
        writeCatchPhotos(trip.clientRecordId, catchPhotos)
        // Enqueued after the catch rows and photos are written, so the sync sees the finished
        // record.
        if (submit) SyncWorker.enqueueNow(context)
        return trip.clientRecordId
    }

    /**
     * Brings the stored catch photos of a trip in line with the drafts: photos whose draft was removed or
     * points at another file are deleted, drafts without a matching stored photo are inserted.
     */
    private suspend fun writeCatchPhotos(tripId: String, photos: List<CatchPhotoDraft>) {
        // Photos without a catch item, as stored by attachPhoto, are filtered out here and are
        // never deleted or matched by this sync.
        val existing = tripDao.photosFor(tripId).filter { it.catchItemClientId != null }
        // Grouped by catch item, so a stored photo stays while any draft of its item points at
        // its file.
        val draftsByItem = photos.groupBy { it.catchItemClientId }
        for (photo in existing) {
            if (draftsByItem[photo.catchItemClientId].orEmpty().any { it.localPath == photo.localPath }) continue
            runCatching { File(photo.localPath).delete() }
            tripDao.deletePhoto(photo.id)
        }

        // Read again after the deletes so only rows that survived are treated as already stored; a
        // draft whose file changed gets a fresh row.
        val current = tripDao.photosFor(tripId).filter { it.catchItemClientId != null }
        for (draft in photos) {
            val match = current.firstOrNull {
                it.catchItemClientId == draft.catchItemClientId && it.localPath == draft.localPath
            }
            if (match == null) {
                val file = File(draft.localPath)
                tripDao.insertPhoto(
                    TripPhotoEntity(
                        clientPhotoId = draft.clientPhotoId,
                        tripClientRecordId = tripId,
                        catchItemClientId = draft.catchItemClientId,
                        localPath = draft.localPath,
                        kind = "catch",
                        bytes = if (file.exists()) file.length() else 0L,
                    ),
                )
            }
        }
    }

    suspend fun findTrip(clientRecordId: String): TripWithCatch? = tripDao.find(clientRecordId)

    /** Name of the gear with this id, or an empty string when there is none. */
    suspend fun gearName(id: Long?): String =
        id?.let { referenceDao.gearById(it)?.name } ?: ""

    /**
     * Saves an edited trip with its catch rows and catch photos, always queues it for upload
     * and starts a sync right away.
     */
    suspend fun saveCorrection(
        trip: TripEntity,
        items: List<CatchItemEntity>,
        catchPhotos: List<CatchPhotoDraft> = emptyList(),
    ): String {
        val record = trip.copy(
            localState = LocalState.PENDING_SYNC,
            submitRequested = true,
        )
        tripDao.saveTripWithCatch(record, items)

        writeCatchPhotos(trip.clientRecordId, catchPhotos)

        SyncWorker.enqueueNow(context)
        return trip.clientRecordId
    }

    /**
     * For just uploaded records that had changes requested or a rejection, asks the server to take the
     * record up again and marks it submitted when it accepts.
     */
    private suspend fun resubmitCorrected(clientRecordIds: List<String>) {
        for (clientRecordId in clientRecordIds) {
            val record = tripDao.find(clientRecordId) ?: continue
            val serverId = record.trip.serverId ?: continue
            // Only records that had changes requested or carry a rejection reason are submitted
            // again; the rest keep the state markSynced gave them.
            if (record.trip.localState != LocalState.CHANGES_REQUESTED && record.trip.rejectionReason == null) continue
            // A failed or refused resubmit is ignored and the record keeps its state from
            // markSynced.
            runCatching { api.submitTrip(serverId) }.onSuccess { response ->
                if (response.isSuccessful) {
                    tripDao.applyServerStatus(clientRecordId, LocalState.SUBMITTED, null)
                }
            }
        }
    }

    /** Deletes a trip that is still a local draft; does nothing for any other record. */
    suspend fun deleteDraft(clientRecordId: String) {
        val trip = tripDao.find(clientRecordId)?.trip ?: return
        if (trip.localState != LocalState.LOCAL_DRAFT) return
        tripDao.deleteTrip(clientRecordId)
    }

    suspend fun syncPending(): SyncOutcome {
        val pending = tripDao.pendingBatch()
        // Statuses are still pulled when nothing is queued, so desk changes arrive even without
        // uploads.
        if (pending.isEmpty()) { pullStatuses(); return SyncOutcome.Success(0, 0) }

        val pendingIds = pending.map { it.trip.clientRecordId }
        // Every failure path below hands the whole batch back through markFailed, so the records
        // do not stay SYNCING after those exits.
        tripDao.markState(pendingIds, LocalState.SYNCING)

        val response = try {
            // Built inside the try, but only IOException is caught; any other exception from
            // building or pushing leaves the function.
            val payload = SyncPushRequest(deviceId, pending.map { t -> t.toPayload() })
            api.push(payload)
        } catch (io: IOException) {
            for (t in pending) tripDao.markFailed(t.trip.clientRecordId, "No connection during upload.", LocalState.PENDING_SYNC)
            return SyncOutcome.Retry(io.message ?: "Network error")
        }

        if (response.code() == 401 || response.code() == 403) {
            // The records stay queued until the user signs in again.
            for (t in pending) tripDao.markFailed(t.trip.clientRecordId, "Sign in again to upload this record.", LocalState.PENDING_SYNC)
            return SyncOutcome.AuthRequired(
                if (response.code() == 403) "This account is no longer active." else "Session expired. Sign in again.",
            )
        }

        val body = response.body()
        // 4xx means the request itself was refused, so the records are not retried; other errors are.
        if (!response.isSuccessful || body == null) {
            val code = response.code()
            // Example: after 401 and 403 are handled above, a 400 or 422 gives SYNC_FAILED and
            // PermanentFailure, a 500 gives PENDING_SYNC and ServerError. A 2xx with no body is
            // outside 400..499, so it is requeued and reported as ServerError with that 2xx code.
            val finalState = if (code in 400..499) LocalState.SYNC_FAILED else LocalState.PENDING_SYNC
            for (t in pending) tripDao.markFailed(t.trip.clientRecordId, "Server error $code.", finalState)
            return if (code in 400..499) SyncOutcome.PermanentFailure("The app sent a request the server refused ($code).")
                   else SyncOutcome.ServerError(code, "Server error $code.")
        }

        // Each record gets its own outcome, so one bad record does not fail the batch.
        val uploadedIds = mutableListOf<String>()
        for (result in body.results) {
            when (result.outcome) {
                "created", "duplicate" -> {
                    val status = toLocalState(result.status)
                    tripDao.markSynced(result.clientRecordId, result.serverId, status, result.collectionId)
                    uploadedIds += result.clientRecordId
                }
                else -> {
                    // Error messages are joined with ", ". A null errors map gives the fallback
                    // text; an empty map gives an empty reason.
                    val reason = result.errors?.values?.joinToString() ?: "The server rejected this record."
                    val state = if (result.retry) LocalState.PENDING_SYNC else LocalState.SYNC_FAILED
                    tripDao.markFailed(result.clientRecordId, reason, state)
                }
            }
        }

        // Runs after the results loop, so each record has been given its server id by markSynced
        // before it is read again here.
        resubmitCorrected(uploadedIds)

        // Pick up status changes (verified / rejected) made at the desk.
        pullStatuses()
        // Counts come from the server summary, not from the results loop above.
        return SyncOutcome.Success(body.summary.created, body.summary.duplicate, body.summary.failed)
    }

    fun observePendingPhotoCount(): Flow<Int> = tripDao.observePendingPhotoCount()

    /** Photos stored for one trip. */
    fun observePhotos(clientRecordId: String): Flow<List<TripPhotoEntity>> =
        tripDao.observePhotos(clientRecordId)

    /** Stores one photo file against a trip so it can be uploaded later. */
    suspend fun attachPhoto(
        clientRecordId: String,
        file: File,
        kind: String = "catch",
    ): Long = tripDao.insertPhoto(
        TripPhotoEntity(
            tripClientRecordId = clientRecordId,
            localPath = file.absolutePath,
            kind = kind,
            bytes = file.length(),
        ),
    )

    /** Deletes the photo's file, if the row is still known, and its row. */
    suspend fun removePhoto(id: Long) {
        // Looks in the pending photos first and then by id; the row is deleted even when neither
        // lookup finds it or the file delete fails.
        val photo = tripDao.pendingPhotos(Int.MAX_VALUE).firstOrNull { it.id == id }
            ?: tripDao.photoById(id)
        if (photo != null) runCatching { File(photo.localPath).delete() }
        tripDao.deletePhoto(id)
    }

    /**
     * Uploads every pending photo whose trip already has a server id. A lost connection or an unexpected
     * server error stops the run; other failures are recorded on the photo and the run goes on.
     */
    suspend fun uploadPendingPhotos(): SyncOutcome {
        val photos = tripDao.pendingPhotos()
        if (photos.isEmpty()) return SyncOutcome.Success(0, 0)

        val mime = "image/jpeg".toMediaType()
        var created = 0
        var duplicate = 0
        var failed = 0

        photos.forEach { photo ->
            // The photo stays pending until its trip has been uploaded.
            val serverId = tripDao.find(photo.tripClientRecordId)?.trip?.serverId ?: return@forEach

            val file = File(photo.localPath)
            if (!file.exists()) {
                // Given up at once, because a missing file cannot be uploaded later either.
                tripDao.markPhotoFailed(photo.id, "The photo file is no longer on this device.", true)
                failed++
                return@forEach
            }

            val response = try {
                val clientPhotoId = photo.clientPhotoId.toRequestBody(TEXT)
                val kind = photo.kind.toRequestBody(TEXT)
                val catchItemClientId = photo.catchItemClientId?.toRequestBody(TEXT)
                val fileBody = file.asRequestBody(mime)
                val part = MultipartBody.Part.createFormData("photo", file.name, fileBody)
                api.uploadPhoto(serverId, clientPhotoId, kind, catchItemClientId, part)
            } catch (io: IOException) {
                tripDao.markPhotoFailed(photo.id, "No connection during upload.", false)
                // This return leaves the whole function, so later photos are not tried and the
                // counts gathered so far are dropped.
                return SyncOutcome.Retry(io.message ?: "Network error")
            }

            when {
                response.isSuccessful -> {
                    val body = response.body()
                    tripDao.markPhotoUploaded(photo.id, body?.id)
                    // A successful response without a body counts as created.
                    if (body?.outcome == "duplicate") duplicate++ else created++
                }
                // The photo is not marked here, so it stays as it was for the next run after
                // signing in.
                response.code() == 401 -> return SyncOutcome.AuthRequired("Sign in again to upload photos.")
                // Retried a limited number of times before the photo is given up.
                response.code() == 403 -> {
                    // Example: with uploadAttempts 3 this is attempt 4, which reaches
                    // MAX_FORBIDDEN_ATTEMPTS and gives the photo up; with 0 it is attempt 1 of 4
                    // and stays retryable.
                    val attempt = photo.uploadAttempts + 1
                    tripDao.markPhotoFailed(
                        photo.id,
                        "The server would not accept this photo for that trip (attempt $attempt of $MAX_FORBIDDEN_ATTEMPTS).",
                        attempt >= MAX_FORBIDDEN_ATTEMPTS,
                    )
                    failed++
                }
                // Kept retryable, because its trip may not exist on the server yet.
                response.code() == 404 -> {
                    tripDao.markPhotoFailed(photo.id, "Waiting for its trip to upload first.", false)
                    failed++
                }
                // Given up at once; sending the same file again would get the same refusal.
                response.code() == 422 || response.code() == 413 -> {
                    tripDao.markPhotoFailed(photo.id, "The server refused this photo (${response.code()}).", true)
                    failed++
                }
                else -> {
                    val code = response.code()
                    tripDao.markPhotoFailed(photo.id, "Server error $code.", false)
                    // As with a lost connection, the remaining photos wait for the next run and
                    // the counts so far are dropped.
                    return SyncOutcome.ServerError(code, "Server error $code.")
                }
            }
        }
        return SyncOutcome.Success(created, duplicate, failed)
    }

    /** Applies the statuses the server reports for this device's records; failures are ignored. */
    private suspend fun pullStatuses() {
        // Any exception, error response or missing body leaves every local status as it is.
        val response = runCatching { api.pull(null) }.getOrNull() ?: return
        val records = response.body()?.records ?: return
        for (record in records) {
            tripDao.applyServerStatus(
                record.clientRecordId,
                toLocalState(record.status),
                record.rejectionReason,
                record.id,
                record.collectionId,
            )
        }
    }

    /** Refreshes the cached name, title and phone of the signed-in user; failures are ignored. */
    suspend fun refreshSession() {
        runCatching {
            // A missing body or user leaves the cached name, title and phone untouched.
            api.me().body()?.user?.let { user ->
                tokenStore.enumeratorName = user.fullName
                tokenStore.enumeratorTitle = user.roleLabel
                tokenStore.enumeratorPhone = user.phone
            }
        }
    }

    /** Refreshes the session and then each reference table in turn. */
    suspend fun refreshReferenceData() {
        refreshSession()

        pullReferenceData("landing sites", { api.landingSites() }) { rows ->
            referenceDao.replaceSites(
                rows.map { LandingSiteEntity(it.id, it.name, it.code, it.region, it.district, it.latitude, it.longitude) },
            )
        }
        pullReferenceData("boats", { api.boats() }) { rows ->
            referenceDao.replaceBoats(
                rows.map { BoatEntity(it.id, it.boatCode, it.registrationNumber, it.landingSiteId, it.boatType, it.lengthMeters, it.beamMeters, it.engineType, it.engineHp, it.owner?.fullName, it.status) },
            )
        }
        pullReferenceData("species", { api.species() }) { rows ->
            referenceDao.replaceSpecies(
                rows.map { SpeciesEntity(it.id, it.commonName, it.localName, it.scientificName, it.averagePricePerKg) },
            )
        }
        pullReferenceData("regions", { api.regions() }) { rows ->
            referenceDao.replaceRegions(rows.map { RegionEntity(it.id, it.name, it.code) })
        }
        pullReferenceData("districts", { api.districts() }) { rows ->
            referenceDao.replaceDistricts(rows.map { DistrictEntity(it.id, it.regionId, it.name, it.code) })
        }
        pullReferenceData("gear", { api.gearTypes() }) { rows ->
            referenceDao.replaceGear(rows.map { GearEntity(it.id, it.name) })
        }
    }

    private suspend fun <T> pullReferenceData(
        name: String,
        fetch: suspend () -> Response<PagedResponse<T>>,
        store: suspend (List<T>) -> Unit,
    ) {
        try {
            val response = fetch()
            // A non-2xx response has no body here, so it ends in the same branch as a body without
            // data.
            val rows = response.body()?.data
            if (rows == null) {
                Log.w(REFERENCE_TAG, "$name: HTTP ${response.code()} — cache unchanged")
                return
            }
            if (rows.isEmpty()) {
                // An empty answer keeps the cached rows instead of wiping them.
                Log.w(REFERENCE_TAG, "$name: server returned none — cache unchanged")
                return
            }
            store(rows)
            Log.i(REFERENCE_TAG, "$name: ${rows.size} cached")
        } catch (e: Throwable) {
            Log.w(REFERENCE_TAG, "$name: ${e.message ?: e::class.simpleName} — cache unchanged")
        }
    }

    private companion object {
        /**
         * A 403 on a photo is retried until this many attempts, then the photo is given up.
         */
        const val MAX_FORBIDDEN_ATTEMPTS = 4
        const val REFERENCE_TAG = "FisheriesReference"
        /**
         * Media type for the plain text form fields sent with each photo.
         */
        val TEXT = "text/plain".toMediaType()
    }

    private fun TripWithCatch.toPayload(): TripPayload {
        val t = trip
        return TripPayload(
            clientRecordId = t.clientRecordId,
            tripDate = t.tripDate,
            startTime = t.startTime,
            endTime = t.endTime,
            landingSiteId = t.landingSiteId,
            regionId = t.regionId,
            districtId = t.districtId,
            landingSiteName = t.landingSiteNameTyped,
            gpsLatitude = t.gpsLatitude,
            gpsLongitude = t.gpsLongitude,
            gpsAccuracyMeters = t.gpsAccuracyMeters,
            gpsFixedAt = t.gpsRecordedAt?.let { iso(it) },
            gpsRecordedAt = t.gpsRecordedAt?.let { iso(it) },
            vesselType = t.vesselType,
            vesselTypeOther = t.vesselTypeOther,
            vesselBrand = t.vesselBrand,
            vesselRegistration = t.vesselRegistration,
            captainName = t.captainName,
            propulsionType = t.propulsionType,
            hullMaterial = t.hullMaterial,
            vesselLengthMeters = t.vesselLengthMeters,
            numberOfFishers = t.numberOfFishers,
            durationHours = t.durationHours,
            primaryGearId = t.primaryGearId,
            secondaryGearId = t.secondaryGearId,
            remarks = t.remarks,
            deviceCreatedAt = iso(t.deviceCreatedAt),
            status = if (t.submitRequested) "SUBMITTED" else "DRAFT",
            catchItems = catchItems.map {
                CatchItemPayload(it.clientItemId, it.speciesId, it.weightKg, it.fishCount, it.avgLengthCm, it.pricePerKg)
            },
        )
    }

    /**
     * Milliseconds since the epoch as UTC ending in "Z"; a fraction is printed only when present,
     * so 1500 ms ends in "01.500Z" and 1000 ms in "01Z".
     */
    private fun iso(millis: Long): String = DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(millis))

    /** Map a server-side status onto the handset's local state machine. */
    private fun toLocalState(serverStatus: String?): LocalState = when (serverStatus) {
        "SUBMITTED" -> LocalState.SUBMITTED
        "UNDER_REVIEW" -> LocalState.UNDER_REVIEW
        "RESUBMITTED" -> LocalState.SUBMITTED
        "VERIFIED" -> LocalState.VERIFIED
        "CHANGES_REQUESTED" -> LocalState.CHANGES_REQUESTED
        "REJECTED" -> LocalState.REJECTED
        // Any other or missing status counts as synced.
        else -> LocalState.SYNCED
    }
}
