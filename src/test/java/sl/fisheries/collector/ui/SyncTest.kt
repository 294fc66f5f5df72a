/*
 * Checks that a trip waiting for upload reaches the server, and what happens when there is no
 * session. The first test signs in, puts one pending trip in the database and taps Sync now. It
 * waits until the server holds the record and then expects the trip to be SUBMITTED locally. The
 * second test submits without signing in and expects the SyncWorker run under UNIQUE_NOW to fail
 * with the auth flag, leaving the trip PENDING_SYNC.
 */
package sl.fisheries.collector.ui

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Test
import sl.fisheries.collector.AppHost
import sl.fisheries.collector.data.local.AppDatabase
import sl.fisheries.collector.data.local.CatchItemEntity
import sl.fisheries.collector.data.local.LocalState
import sl.fisheries.collector.data.local.TripEntity
import sl.fisheries.collector.sync.SyncWorker

class SyncTest : AppHost() {
    @Test
    fun syncNowUploadsTheWaitingRecordThroughWorkManager() {
        startSignedIn()
        // The trip is built already PENDING_SYNC with submitRequested set, so it counts as waiting
        // without going through the form. Its clientRecordId is the key later used to look it up
        // on the server and in the repository.
        val trip = TripEntity(tripDate = LocalDate.now().toString(), numberOfFishers = 2, localState = LocalState.PENDING_SYNC, submitRequested = true)
        runBlocking {
            AppDatabase.get(app).tripDao().saveTripWithCatch(
                trip,
                listOf(CatchItemEntity(tripClientRecordId = trip.clientRecordId, speciesId = 3, speciesName = "Round sardinella", weightKg = 40.0, fishCount = null, pricePerKg = 15.0)),
            )
        }
        openTab("Sync")
        waitFor("Upload queue")
        waitFor("1 waiting to upload")
        networkValidated()
        compose.onNodeWithText("Sync now").assertIsEnabled().performClick()
        // idle() runs on every poll so the queued work gets a chance to run. The wait fails after
        // 20 000 ms.
        compose.waitUntil(20_000) { idle(); server.record(trip.clientRecordId) != null }
        waitFor("Online · uploads automatically")
        compose.onNodeWithText("Sync now").assertIsNotEnabled()
        assertEquals(LocalState.SUBMITTED, runBlocking { container.tripRepository.findTrip(trip.clientRecordId)!!.trip.localState })
    }

    @Test
    fun aSyncWithoutASessionFailsAsAuthRequired() {
        val trip = TripEntity(tripDate = LocalDate.now().toString(), numberOfFishers = 2)
        runBlocking { container.tripRepository.saveTrip(trip, emptyList(), submit = true) }
        networkValidated()
        val work = WorkManager.getInstance(app)
        // single() throws unless exactly one WorkInfo exists under UNIQUE_NOW. The poll ends only
        // once that work reaches a finished state.
        compose.waitUntil(20_000) { idle(); work.getWorkInfosForUniqueWork(SyncWorker.UNIQUE_NOW).get().single().state.isFinished }
        val info = work.getWorkInfosForUniqueWork(SyncWorker.UNIQUE_NOW).get().single()
        assertEquals(WorkInfo.State.FAILED, info.state)
        assertEquals(true, info.outputData.getBoolean(SyncWorker.KEY_AUTH_REQUIRED, false))
        assertEquals(LocalState.PENDING_SYNC, runBlocking { container.tripRepository.findTrip(trip.clientRecordId)!!.trip.localState })
    }
}
