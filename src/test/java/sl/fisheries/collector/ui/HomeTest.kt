/*
 * Seeds one submitted trip with a photo and one same-day draft, then checks that Home's summary
 * counts only the submitted trip. The 12.4 kg Bonga line is expected to show as 12; had the 30 kg
 * draft been counted, the weight would be 42.4. One trip and one photo are expected to wait for
 * upload.
 */
package sl.fisheries.collector.ui

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Test
import sl.fisheries.collector.AppHost
import sl.fisheries.collector.data.local.CatchItemEntity
import sl.fisheries.collector.data.local.TripEntity

class HomeTest : AppHost() {
    @Test
    fun showsTodaysCatchAndWhatWaitsToUpload() {
        val repo = container.tripRepository
        runBlocking {
            val sent = TripEntity(tripDate = LocalDate.now().toString(), numberOfFishers = 3)
            repo.saveTrip(sent, listOf(CatchItemEntity(tripClientRecordId = sent.clientRecordId, speciesId = 1, speciesName = "Bonga", weightKg = 12.4, fishCount = null, pricePerKg = 18.0)), submit = true)
            // The photo file holds a single byte; the test checks only that the photo is counted.
            repo.attachPhoto(sent.clientRecordId, File(app.filesDir, "p.jpg").apply { writeBytes(byteArrayOf(1)) })
            // Drafts and other days do not count.
            val draft = TripEntity(tripDate = LocalDate.now().toString(), numberOfFishers = 1)
            repo.saveTrip(draft, listOf(CatchItemEntity(tripClientRecordId = draft.clientRecordId, speciesId = 2, speciesName = "Barracuda", weightKg = 30.0, fishCount = null, pricePerKg = 45.0)), submit = false)
        }
        startSignedIn()
        // Only the submitted trip waits for upload; the draft adds nothing to the count.
        waitFor("Online · 1 waiting to upload")
        waitFor(hasText("12"))
        waitFor("1 photo too")
        compose.onNodeWithText("See records on this phone").assertIsDisplayed()
    }
}
