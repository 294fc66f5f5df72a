/*
 * Stores five trips straight through the DAO, one per local state, each with the same two catch
 * lines. It then checks that My records shows every state's label, each rejection reason and sync
 * error, the totals and the edit actions. The tall screen qualifier lets all five cards be laid
 * out at once for the onAllNodes counts.
 */
package sl.fisheries.collector.ui

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.annotation.Config
import sl.fisheries.collector.AppHost
import sl.fisheries.collector.data.local.AppDatabase
import sl.fisheries.collector.data.local.CatchItemEntity
import sl.fisheries.collector.data.local.LocalState
import sl.fisheries.collector.data.local.TripEntity

@Config(qualifiers = "w411dp-h2000dp")
class MyRecordsTest : AppHost() {
    /**
     * Writes through the DAO, not the repository, so a trip can be given any LocalState, reason or
     * error directly.
     */
    private fun store(state: LocalState, date: String, reason: String? = null, error: String? = null) = runBlocking {
        val trip = TripEntity(tripDate = date, numberOfFishers = 2, localState = state, rejectionReason = reason, lastSyncError = error)
        AppDatabase.get(app).tripDao().saveTripWithCatch(
            trip,
            listOf(
                CatchItemEntity(tripClientRecordId = trip.clientRecordId, speciesId = 1, speciesName = "Bonga", weightKg = 2.0, fishCount = 10, pricePerKg = 300.0),
                CatchItemEntity(tripClientRecordId = trip.clientRecordId, speciesId = 2, speciesName = "Barracuda", weightKg = 1.5, fishCount = 2, pricePerKg = 400.0),
            ),
        )
    }

    @Test
    fun showsEachTripsStateTotalsAndTheEditActionOnlyWhereItCanBeCorrected() {
        store(LocalState.LOCAL_DRAFT, "2026-12-01")
        store(LocalState.CHANGES_REQUESTED, "2026-12-02", reason = "Weigh the barracuda again.")
        store(LocalState.REJECTED, "2026-12-03", reason = "Duplicate landing.")
        store(LocalState.VERIFIED, "2026-12-04")
        store(LocalState.SYNC_FAILED, "2026-12-05", error = "Server error 500.")
        startSignedIn()
        openTab("Records")
        waitFor("5 on this device")
        listOf("Draft", "Changes requested", "Rejected", "Verified", "Upload failed", "Weigh the barracuda again.", "Duplicate landing.", "Server error 500.")
            .forEach { compose.onNodeWithText(it).assertExists() }
        // Each trip is worth 2.0 × 300 + 1.5 × 400 = 600 + 600 = 1200.00 and weighs 3.5 kg, which
        // the card is expected to show as 4 kg; all five cards match.
        compose.onAllNodesWithText("4 kg · $1200.00 · 2 species").assertCountEquals(5)
        // Across the five cards there are exactly two Edit record buttons and one Correct and send
        // back.
        compose.onAllNodesWithText("Edit record").assertCountEquals(2)
        compose.onAllNodesWithText("Correct and send back").assertCountEquals(1)
    }
}
