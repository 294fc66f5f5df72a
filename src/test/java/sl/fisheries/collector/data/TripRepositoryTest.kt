package sl.fisheries.collector.data

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import sl.fisheries.collector.AppHost
import sl.fisheries.collector.ENUMERATOR
import sl.fisheries.collector.data.local.AppDatabase
import sl.fisheries.collector.data.local.CatchItemEntity
import sl.fisheries.collector.data.local.GearEntity
import sl.fisheries.collector.data.local.LocalState
import sl.fisheries.collector.data.local.TripEntity
import sl.fisheries.collector.data.repository.CatchPhotoDraft
import sl.fisheries.collector.data.repository.SyncOutcome

/** TripRepository through the app's own AppContainer, a real Room database and the server stand-in. */
class TripRepositoryTest : AppHost() {
    /**
     * These are getters rather than stored values because AppHost closes and clears the database
     * singleton after each test. Each access therefore fetches the current container and database.
     */
    private val repo get() = container.tripRepository
    private val dao get() = AppDatabase.get(app).tripDao()

    /**
     * Each call leaves clientRecordId to TripEntity's default, and the tests rely on every trip
     * built here having its own id. primaryGearId 1 is what keeps gear 1 referenced in the gear
     * test.
     */
    private fun trip(fishers: Int = 3) = TripEntity(
        tripDate = LocalDate.now().toString(),
        numberOfFishers = fishers,
        regionId = 1,
        districtId = 1,
        landingSiteNameTyped = "Tombo",
        gpsLatitude = 8.2,
        gpsLongitude = -13.1,
        primaryGearId = 1,
    )

    /**
     * Client item ids are the trip id plus -1 and -2, which are the keys CatchPhotoDraft uses to
     * tie a photo to an item. The totals from these rows: weight 2.0 + 1.5 = 3.5 kg, and value 2.0
     * × 300 + 1.5 × 400 = 1200.
     */
    private fun items(tripId: String) = listOf(
        CatchItemEntity(tripClientRecordId = tripId, speciesId = 1, speciesName = "Bonga", weightKg = 2.0, fishCount = 10, clientItemId = "$tripId-1", pricePerKg = 300.0),
        CatchItemEntity(tripClientRecordId = tripId, speciesId = 2, speciesName = "Barracuda", weightKg = 1.5, fishCount = 2, clientItemId = "$tripId-2", pricePerKg = 400.0),
    )

    /**
     * Writes a seven-byte file under filesDir. The saved photo's byte count is later compared with
     * this file's length.
     */
    private fun jpeg(name: String) = File(app.filesDir, name).apply { writeBytes(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte(), 1, 2, 3)) }

    /**
     * A null items argument means the two default catch items. Passing an empty list instead gives
     * a submitted trip with no catch.
     */
    private fun submitted(t: TripEntity = trip(), items: List<CatchItemEntity>? = null) = runBlocking {
        repo.saveTrip(t, items ?: items(t.clientRecordId), submit = true)
    }

    /**
     * Reads the stored trip row. The !! fails the test if the record is missing.
     */
    private fun state(id: String) = runBlocking { repo.findTrip(id)!!.trip }

    @Test
    fun refreshReferenceDataFillsTheCache() = runBlocking {
        signIn()
        repo.refreshReferenceData()
        val refs = container.referenceDao
        assertEquals(listOf("Southern", "Western Area"), refs.observeRegions().first().map { it.name })
        assertEquals(listOf("Western Area Rural", "Western Area Urban"), refs.districtsIn(1).map { it.name })
        assertEquals(5, refs.observeSpecies().first().size)
        assertEquals(4, refs.observeGear().first().size)
        assertEquals("Aminata Kamara", container.tokenStore.enumeratorName)
    }

    @Test
    fun gearStillReferencedByATripIsKeptAsWithdrawn() = runBlocking {
        val refs = container.referenceDao
        // Gear 1 is referenced through primaryGearId by the trip saved next, while gear 2 is
        // referenced by nothing.
        refs.replaceGear(listOf(GearEntity(1, "Ring net"), GearEntity(2, "Drift gill net")))
        repo.saveTrip(trip(), emptyList(), submit = false)
        // The replacement keeps the still-referenced gear 1 as withdrawn: it is hidden from
        // observeGear but still found by id and by name. Gear 2, which nothing references, is
        // dropped altogether.
        refs.replaceGear(listOf(GearEntity(3, "Hook and line")))
        assertEquals(listOf("Hook and line"), refs.observeGear().first().map { it.name })
        assertEquals(true, refs.gearById(1)?.withdrawn)
        assertNull(refs.gearById(2))
        assertEquals("Ring net", repo.gearName(1))
    }

    @Test
    fun saveTripKeepsDraftsLocalAndQueuesSubmissions() = runBlocking {
        val draft = trip()
        val photo = jpeg("a.jpg")
        repo.saveTrip(draft, items(draft.clientRecordId), submit = false,
            catchPhotos = listOf(CatchPhotoDraft("${draft.clientRecordId}-1", "p-1", photo.absolutePath)))
        val saved = repo.findTrip(draft.clientRecordId)!!
        assertEquals(LocalState.LOCAL_DRAFT, saved.trip.localState)
        // Expects totals computed from the catch rows; items() shows how 3.5 and 1200 are summed.
        assertEquals(3.5, saved.trip.totalWeightKg, 0.001)
        assertEquals(1200.0, saved.trip.totalValueUsd, 0.001)
        assertEquals(listOf("p-1"), saved.photos.map { it.clientPhotoId })
        assertEquals(photo.length(), saved.photos.single().bytes)

        val sent = trip()
        // Only the submitted trip becomes PENDING_SYNC. A pending count of 1 shows that the draft
        // above is not counted.
        repo.saveTrip(sent, items(sent.clientRecordId), submit = true)
        assertEquals(LocalState.PENDING_SYNC, state(sent.clientRecordId).localState)
        assertEquals(1, repo.observePendingCount().first())
    }

    @Test
    fun saveCorrectionReplacesTheCatchAndItsChangedPhoto() = runBlocking {
        val t = trip()
        val first = jpeg("first.jpg")
        repo.saveTrip(t, items(t.clientRecordId), submit = false,
            catchPhotos = listOf(CatchPhotoDraft("${t.clientRecordId}-1", "p-1", first.absolutePath)))
        val second = jpeg("second.jpg")
        // The correction keeps only the first catch item and swaps photo p-1 for p-2 on it.
        // Although the trip was a draft, it is expected in PENDING_SYNC afterwards, and the
        // replaced photo's file is expected to be gone from disk.
        repo.saveCorrection(t.copy(numberOfFishers = 5), items(t.clientRecordId).take(1),
            catchPhotos = listOf(CatchPhotoDraft("${t.clientRecordId}-1", "p-2", second.absolutePath)))
        val saved = repo.findTrip(t.clientRecordId)!!
        assertEquals(LocalState.PENDING_SYNC, saved.trip.localState)
        assertEquals(5, saved.trip.numberOfFishers)
        assertEquals(1, saved.catchItems.size)
        assertEquals(listOf("p-2"), saved.photos.map { it.clientPhotoId })
        assertTrue(!first.exists() && second.exists())

        // Two photos of one catch item both survive saving again.
        val third = jpeg("third.jpg")
        val both = listOf(CatchPhotoDraft("${t.clientRecordId}-1", "p-2", second.absolutePath), CatchPhotoDraft("${t.clientRecordId}-1", "p-3", third.absolutePath))
        // Saving the same two-photo list twice must not drop a photo, nor delete a file that is
        // still listed.
        repeat(2) { repo.saveCorrection(t, items(t.clientRecordId).take(1), catchPhotos = both) }
        assertEquals(listOf("p-2", "p-3"), repo.findTrip(t.clientRecordId)!!.photos.map { it.clientPhotoId }.sorted())
        assertTrue(second.exists() && third.exists())
    }

    @Test
    fun upgradingFromVersion9KeepsEachTripsVesselType() {
        // A bare SQLite helper at version 9 whose callbacks do nothing. The file therefore holds
        // only the tables the test creates below, with no Room schema or identity checks.
        val db = FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(app).callback(object : SupportSQLiteOpenHelper.Callback(9) {
            override fun onCreate(db: SupportSQLiteDatabase) {}
            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }).build()).writableDatabase
        // Columns are declared without types, which SQLite allows, to reproduce the version 9
        // column lists.
        db.execSQL("CREATE TABLE trips (clientRecordId, serverId, tripDate, collectionId, regionId, districtId, landingSiteId, landingSiteNameTyped, gpsLatitude, gpsLongitude, gpsAccuracyMeters, gpsRecordedAt, vesselType, vesselTypeOther, captainName, vesselLengthMeters, numberOfFishers, durationHours, primaryGearId, secondaryGearId, localState, submitRequested, totalWeightKg, totalValueUsd, rejectionReason, lastSyncError, syncAttempts, deviceCreatedAt, updatedAt)")
        db.execSQL("CREATE TABLE catch_items (id, tripClientRecordId, speciesId, speciesName, speciesLocalName, speciesScientificName, weightKg, fishCount, clientItemId, pricePerKg)")
        db.execSQL("INSERT INTO trips (clientRecordId, tripDate, vesselType, numberOfFishers, localState, submitRequested, totalWeightKg, totalValueUsd, syncAttempts, deviceCreatedAt, updatedAt) VALUES ('t', '2026-12-01', 'Ghana', 3, 'LOCAL_DRAFT', 0, 0, 0, 0, 0, 0)")
        // Runs the migration directly on the raw database rather than through Room, then reads
        // back the vesselType of the single inserted row.
        AppDatabase.MIGRATION_9_10.migrate(db)
        db.query("SELECT vesselType FROM trips").use { it.moveToFirst(); assertEquals("Ghana", it.getString(0)) }
    }

    @Test
    fun deleteDraftRemovesOnlyLocalDrafts() = runBlocking {
        val draft = trip()
        repo.saveTrip(draft, items(draft.clientRecordId), submit = false)
        val sent = trip()
        repo.saveTrip(sent, items(sent.clientRecordId), submit = true)
        repo.deleteDraft(draft.clientRecordId)
        // deleteDraft is called for both trips. Only the LOCAL_DRAFT trip disappears; the
        // PENDING_SYNC trip is left in place.
        repo.deleteDraft(sent.clientRecordId)
        assertNull(repo.findTrip(draft.clientRecordId))
        assertNotNull(repo.findTrip(sent.clientRecordId))
    }

    @Test
    fun syncPendingPushesCreatedDuplicateAndFailedRecords() = runBlocking {
        signIn()
        val good = trip()
        submitted(good)
        val noCatch = trip()
        submitted(noCatch, emptyList())
        // The counts follow the order in the test name: created, duplicate, failed. The good trip
        // is created and the trip without catch items fails, giving (1, 0, 1). The failed trip
        // ends in SYNC_FAILED with an error mentioning a catch item.
        assertEquals(SyncOutcome.Success(1, 0, 1), repo.syncPending())
        val synced = state(good.clientRecordId)
        assertEquals(LocalState.SUBMITTED, synced.localState)
        assertEquals(server.record(good.clientRecordId)!!["collection_id"], synced.collectionId)
        assertEquals(LocalState.SYNC_FAILED, state(noCatch.clientRecordId).localState)
        assertTrue(state(noCatch.clientRecordId).lastSyncError!!.contains("catch item"))

        // The same record sent again is recognised by the server.
        repo.saveCorrection(synced, items(good.clientRecordId))
        repo.saveTrip(noCatch, items(noCatch.clientRecordId), submit = true)
        // In the second round the good trip is sent again through a correction, and the server
        // counts it as a duplicate. The no-catch trip, resubmitted with items, is created, giving
        // (1, 1, 0). The duplicate keeps its earlier serverId.
        assertEquals(SyncOutcome.Success(1, 1, 0), repo.syncPending())
        assertEquals(synced.serverId, state(good.clientRecordId).serverId)
    }

    @Test
    fun syncPendingKeepsRecordsQueuedOnAuthServerAndConnectionErrors() = runBlocking {
        val t = trip()
        submitted(t)
        // No token: 401.
        assertTrue(repo.syncPending() is SyncOutcome.AuthRequired)
        assertEquals(LocalState.PENDING_SYNC, state(t.clientRecordId).localState)
        assertEquals("Sign in again to upload this record.", state(t.clientRecordId).lastSyncError)

        signIn()
        server.setUserStatus(ENUMERATOR, "suspended")
        // A suspended account also gives AuthRequired, carrying the server's message. The status
        // is set back to active before the next case.
        assertEquals(SyncOutcome.AuthRequired("This account is no longer active."), repo.syncPending())
        server.setUserStatus(ENUMERATOR, "active")

        server.failWith = 503
        assertEquals(SyncOutcome.ServerError(503, "Server error 503."), repo.syncPending())
        assertEquals(LocalState.PENDING_SYNC, state(t.clientRecordId).localState)

        server.failWith = null
        server.stop()
        assertTrue(repo.syncPending() is SyncOutcome.Retry)
        assertEquals("No connection during upload.", state(t.clientRecordId).lastSyncError)
        // There were four syncPending calls above: no token, suspended, 503 and no connection.
        // Each counts as one attempt, so the total is 4.
        assertEquals(4, state(t.clientRecordId).syncAttempts)
    }

    @Test
    fun syncPendingGivesUpOnARefusedRequest() = runBlocking {
        signIn()
        val t = trip()
        submitted(t)
        // Unlike the 503 case, a 422 refusal is permanent: the trip moves to SYNC_FAILED instead
        // of staying queued.
        server.failWith = 422
        assertTrue(repo.syncPending() is SyncOutcome.PermanentFailure)
        assertEquals(LocalState.SYNC_FAILED, state(t.clientRecordId).localState)
        assertEquals("Server error 422.", state(t.clientRecordId).lastSyncError)
    }

    @Test
    fun pullAppliesTheDesksVerdictAndResubmitsACorrection() = runBlocking {
        signIn()
        val verified = trip()
        val corrected = trip()
        val rejected = trip()
        listOf(verified, corrected, rejected).forEach { submitted(it) }
        // The first run uploads all three trips so the server holds them. review then sets each
        // trip's status on the server side.
        repo.syncPending()
        server.review(verified.clientRecordId, "VERIFIED")
        server.review(corrected.clientRecordId, "CHANGES_REQUESTED", "Weigh the barracuda again.")
        server.review(rejected.clientRecordId, "REJECTED", "Duplicate of another landing.")
        // The second run pulls the reviews. The verified and rejected states are applied locally,
        // and the rejection or change-request text is kept as rejectionReason.
        repo.syncPending()
        assertEquals(LocalState.VERIFIED, state(verified.clientRecordId).localState)
        assertEquals(LocalState.REJECTED, state(rejected.clientRecordId).localState)
        assertEquals("Duplicate of another landing.", state(rejected.clientRecordId).rejectionReason)
        val toCorrect = state(corrected.clientRecordId)
        assertEquals(LocalState.CHANGES_REQUESTED, toCorrect.localState)
        assertEquals("Weigh the barracuda again.", toCorrect.rejectionReason)

        // Saving a correction with 4 fishers queues the trip again. The next sync sends it and the
        // server marks it RESUBMITTED. Locally it returns to SUBMITTED with the reason cleared.
        repo.saveCorrection(toCorrect.copy(numberOfFishers = 4), items(corrected.clientRecordId))
        repo.syncPending()
        assertEquals("RESUBMITTED", server.record(corrected.clientRecordId)!!["status"])
        assertEquals(4L, (server.record(corrected.clientRecordId)!!["number_of_fishers"] as Number).toLong())
        assertEquals(LocalState.SUBMITTED, state(corrected.clientRecordId).localState)
        assertNull(state(corrected.clientRecordId).rejectionReason)
    }

    @Test
    fun uploadPendingPhotosUploadsAndGivesUpOnRefusals() = runBlocking {
        signIn()
        val t = trip()
        submitted(t)
        // Syncing first gives the trip a serverId, which the server.photos check below reads.
        repo.syncPending()
        val good = repo.attachPhoto(t.clientRecordId, jpeg("good.jpg"))
        val notJpeg = repo.attachPhoto(t.clientRecordId, File(app.filesDir, "notes.txt").apply { writeText("text") })
        val gone = repo.attachPhoto(t.clientRecordId, jpeg("gone.jpg").also { it.delete() })
        // With maxPhotoBytes at 32, the seven-byte good file fits while this 64-byte file is over
        // the limit. notes.txt holds plain text, and gone.jpg is deleted before it can be
        // uploaded.
        val big = repo.attachPhoto(t.clientRecordId, File(app.filesDir, "big.jpg").apply { writeBytes(ByteArray(64) { 0xFF.toByte() }) })
        server.maxPhotoBytes = 32
        // Expected (1, 0, 3): one photo uploaded and three given up for good. Rejected photos
        // leave the pending count, which drops to 0.
        assertEquals(SyncOutcome.Success(1, 0, 3), repo.uploadPendingPhotos())
        val photos = repo.observePhotos(t.clientRecordId).first().associateBy { it.id }
        assertTrue(photos.getValue(good).uploaded)
        assertEquals(1, server.photos(state(t.clientRecordId).serverId!!).size)
        listOf(notJpeg, gone, big).forEach { assertTrue(photos.getValue(it).permanentlyRejected) }
        assertEquals(0, repo.observePendingPhotoCount().first())
    }

    @Test
    fun uploadPendingPhotosRetriesForbiddenUpToTheCapAndWaitsForUnknownTrips() = runBlocking {
        signIn()
        val t = trip()
        submitted(t)
        repo.syncPending()
        val photo = repo.attachPhoto(t.clientRecordId, jpeg("p.jpg"))
        server.failWith = 403
        // Three 403 answers leave the photo retryable. The fourth call reaches the cap of four
        // attempts and marks it permanently rejected, as its error text states.
        repeat(3) { repo.uploadPendingPhotos() }
        assertTrue(!dao.photoById(photo)!!.permanentlyRejected)
        repo.uploadPendingPhotos()
        assertTrue(dao.photoById(photo)!!.permanentlyRejected)
        assertEquals("The server would not accept this photo for that trip (attempt 4 of 4).", dao.photoById(photo)!!.lastUploadError)

        server.failWith = null
        val other = trip()
        submitted(other)
        repo.syncPending()
        // Overwrites the synced trip's server id with 999_999, which the test treats as unknown to
        // the server.
        dao.markSynced(other.clientRecordId, 999_999L, LocalState.SUBMITTED)
        val waiting = repo.attachPhoto(other.clientRecordId, jpeg("w.jpg"))
        // A photo whose trip the server does not know waits with a message instead of being
        // rejected.
        repo.uploadPendingPhotos()
        assertEquals("Waiting for its trip to upload first.", dao.photoById(waiting)!!.lastUploadError)
        assertTrue(!dao.photoById(waiting)!!.permanentlyRejected)
    }
}
