/*
 * Drives the seven-step record form through the UI on a tall screen. It covers filling each step,
 * GPS capture, catch photos from the camera and from a picker, saving a draft, submitting and
 * syncing, and correcting a record the desk sent back. The private helpers work through the form's
 * test tags: each scrolls to its field first and most settle the UI afterwards. next waits for the
 * new step's tag, so the following helper acts on the right step. Saved trips are then read back
 * from the repository and, once synced, from the test server.
 */
package sl.fisheries.collector.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.awt.image.BufferedImage
import java.io.File
import java.time.LocalDate
import javax.imageio.ImageIO
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import sl.fisheries.collector.AppHost
import sl.fisheries.collector.data.local.CatchItemEntity
import sl.fisheries.collector.data.local.LocalState
import sl.fisheries.collector.data.local.TripEntity
import sl.fisheries.collector.data.local.TripWithCatch
import sl.fisheries.collector.data.repository.CatchPhotoDraft

/** The seven-step form, from Home and from My records, with GPS and catch photos. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2400dp", shadows = [ShadowImageCapture::class], instrumentedPackages = ["androidx.camera.core"])
class RecordTripTest : AppHost() {
    /**
     * Finds a node by test tag; callers pair it with performScrollTo because the form is longer
     * than the screen.
     */
    private fun tag(tag: String) = compose.onNodeWithTag(tag)

    /**
     * Clicks the shared Next button and waits for the step's tag; toStep must be the step it leads
     * to, or the wait times out.
     */
    private fun next(toStep: Int) {
        tag("record-next").performClick()
        waitFor(hasTestTag("record-step-$toStep"))
    }

    private fun choose(field: String, option: String) {
        // The choices load from the cache: a menu opened before they arrived is closed and opened again.
        compose.waitUntil(10_000) {
            // Each retry scrolls to the field and clicks it again until the option is on screen,
            // for up to ten seconds.
            tag(field).performScrollTo().performClick()
            idle()
            compose.onAllNodes(hasText(option)).fetchSemanticsNodes().isNotEmpty()
        }
        // The option must be the only node with that text, because onNodeWithText fails on several
        // matches.
        compose.onNodeWithText(option).performClick()
        idle()
    }

    private fun type(field: String, text: String) {
        // Replaces rather than appends, so a prefilled value such as the fishers count in a
        // correction is overwritten.
        tag(field).performScrollTo().performTextReplacement(text)
        idle()
    }

    private fun button(text: String) {
        compose.onNodeWithText(text).performScrollTo().performClick()
        idle()
    }

    /**
     * Grants fine location and turns GPS on; with fix it also posts a position accurate to 5 m,
     * stamped with the current time. fix = false leaves a working provider with no position, the
     * no-fix case.
     */
    private fun phoneGps(fix: Boolean = true) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        if (fix) {
            shadowOf(manager).simulateLocation(
                Location(LocationManager.GPS_PROVIDER).apply {
                    // These coordinates come back on screen with five decimals, as 8.48450 and
                    // -13.23440.
                    latitude = 8.4845
                    longitude = -13.2344
                    accuracy = 5f
                    time = System.currentTimeMillis()
                },
            )
        }
    }

    /**
     * Snapshot of all trips with their catch lines and photos, taken from the first value of the
     * flow.
     */
    private fun trips(): List<TripWithCatch> = runBlocking {
        container.tripRepository.observeTrips().first()
    }

    /** Steps 1-3 with the fields every trip needs. */
    private fun fillTripSiteAndVessel() {
        compose.onNodeWithText("Record a fishing trip").performClick()
        waitFor(hasTestTag("record-step-1"))
        next(2)
        choose("record-region", "Western Area")
        choose("record-district", "Western Area Rural")
        type("record-landing-site", "Tombo")
        tag("record-gps").performScrollTo().performClick()
        // Needs phoneGps() with a fix beforehand, or this wait times out.
        waitFor("Latitude 8.48450 · Longitude -13.23440")
        next(3)
        choose("record-vessel-type", "Dhow")
        type("record-fishers", "4")
        type("record-duration", "6")
        // Ends on step 4, the catch step.
        next(4)
    }

    /** On the camera: capture, the device saves, then "Use photo" returns to the form. */
    private fun capture(): File {
        // Needs the camera permission already granted and the camera open.
        waitFor(hasContentDescription("Take photo"))
        compose.onNodeWithContentDescription("Take photo").performClick()
        // A 3200 x 2400 JPEG written at the path the app asked for.
        val photo = ShadowImageCapture.deliver()
        waitFor("Use photo")
        compose.onNodeWithText("Use photo").performClick()
        waitFor(hasTestTag("record-step-4"))
        return photo
    }

    @Test
    fun recordsATripThroughEveryStepAndSavesADraft() {
        // GPS with a fix and the camera permission come first, so neither prompts during the form.
        phoneGps()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        startSignedIn()
        fillTripSiteAndVessel()

        choose("record-species", "Bonga")
        // Choosing Bonga fills its price of 18.00 per kg.
        tag("record-price").assertExists().let { compose.onNodeWithText("18.00").assertExists() }
        type("record-weight", "12.5")
        button("Done")
        // Done with a weight but no photo is refused with this message.
        waitFor("Please add a photo for this species before continuing.")
        button("Take Photo")
        val first = capture()
        // Retake reopens the camera; the first file must end up unused.
        button("Retake")
        val photo = capture()
        button("Done")
        // 12.5 kg × 18.00 = 225.00.
        waitFor("Total: 12.5 kg · $225.00")
        next(5)
        choose("record-primary-gear", "Ring net")
        next(6)
        type("record-remarks", "Calm sea, early landing.")
        next(7)
        waitFor("Calm sea, early landing.")
        tag("record-save-draft").performScrollTo().performClick()
        waitFor("Saved as a draft.")
        compose.onNodeWithText("OK").performClick()
        waitFor("See records on this phone")

        val saved = trips().single()
        with(saved.trip) {
            assertEquals(LocalState.LOCAL_DRAFT, localState)
            assertEquals(LocalDate.now().toString(), tripDate)
            // Region and district are stored by id, both 1 for the names chosen.
            assertEquals(listOf(1L, 1L), listOf(regionId, districtId))
            assertEquals(4, numberOfFishers)
            assertEquals("Tombo", landingSiteNameTyped)
            // The fix is stored at full precision, not as displayed.
            assertEquals(8.4845, gpsLatitude!!, 1e-6)
            assertEquals("Dhow", vesselType)
            assertEquals(6.0, durationHours!!, 1e-6)
            assertEquals(1L, primaryGearId)
            assertEquals("Calm sea, early landing.", remarks)
            assertEquals(225.0, totalValueUsd, 1e-6)
        }
        val line = saved.catchItems.single()
        assertEquals(listOf("Bonga", "12.5", "18.0"), listOf(line.speciesName, line.weightKg.toString(), line.pricePerKg.toString()))
        // Only the retaken photo is linked, to the single catch line's clientItemId.
        assertEquals(listOf(photo.absolutePath to line.clientItemId), saved.photos.map { it.localPath to it.catchItemClientId })
        assertTrue(first.absolutePath != photo.absolutePath)
    }

    @Test
    fun submitsATripWithAChosenPhotoAndSyncsItRightAway() {
        // No camera permission is granted: the photo comes from the picker.
        phoneGps()
        startSignedIn()
        fillTripSiteAndVessel()
        choose("record-species", "Barracuda")
        type("record-weight", "3")
        // The picked image sits in cacheDir, outside the app's photos folder.
        val picked = File(app.cacheDir, "gallery.jpg").also { ImageIO.write(BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        button("Choose")
        launchedActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        }
        waitFor("Remove photo")
        button("Done")
        // 3.0 kg at Barracuda's prefilled price gives 135.00, which is 45.00 per kg.
        waitFor("Total: 3.0 kg · $135.00")
        next(5)
        next(6)
        next(7)
        tag("record-submit").performScrollTo().performClick()
        waitFor("Record queued for upload.")
        compose.onNodeWithText("OK").performClick()

        val trip = trips().single()
        val copied = File(trip.photos.single().localPath)
        // The picked file is copied into filesDir/photos, so the trip holds its own copy.
        assertTrue(copied.exists() && copied.parentFile == File(app.filesDir, "photos"))
        // The submit queued a sync: it runs as soon as the phone's network is up.
        networkValidated()
        // Waits for the trip to reach the server, then for the photo row's uploaded flag; the
        // local state must end as SUBMITTED.
        compose.waitUntil(20_000) { idle(); server.record(trip.trip.clientRecordId) != null }
        compose.waitUntil(20_000) { idle(); trips().single().photos.single().uploaded }
        assertEquals(LocalState.SUBMITTED, trips().single().trip.localState)
    }

    @Test
    fun gpsCaptureShowsEachResult() {
        // No location permission is granted yet, so the first GPS tap shows the permission
        // message.
        startSignedIn()
        compose.onNodeWithText("Record a fishing trip").performClick()
        waitFor(hasTestTag("record-step-1"))
        next(2)
        val manager = app.getSystemService(LocationManager::class.java)
        tag("record-gps").performScrollTo().performClick()
        waitFor("Allow location access to record the landing site's coordinates.")
        compose.onNodeWithText("Allow location").assertExists()
        compose.onNodeWithText("Open settings").assertExists()

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // With permission granted but both providers off, the turn-on message is expected.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        tag("record-gps").performScrollTo().performClick()
        waitFor("Turn on location on this phone, then try again.")

        // A provider that is on but has no position gives the no-fix message.
        phoneGps(fix = false)
        tag("record-gps").performScrollTo().performClick()
        waitFor("No satellite fix yet. Step into open sky and retry.")

        phoneGps()
        tag("record-gps").performScrollTo().performClick()
        waitFor("Latitude 8.48450 · Longitude -13.23440")
        // The accuracy of 5 from phoneGps shows as ±5 m.
        compose.onNodeWithText("±5 m").assertExists()
    }

    @Test
    fun correctsARecordTheDeskSentBack() {
        // A submitted trip from yesterday, with its site and GPS already set and one photographed
        // catch line.
        val photo = File(app.filesDir, "catch.jpg").also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        val trip = TripEntity(
            tripDate = LocalDate.now().minusDays(1).toString(), numberOfFishers = 2, regionId = 2, districtId = 3,
            landingSiteNameTyped = "Shenge", gpsLatitude = 7.9, gpsLongitude = -12.9, gpsAccuracyMeters = 8.0,
        )
        val item = CatchItemEntity(tripClientRecordId = trip.clientRecordId, speciesId = 5, speciesName = "White grouper", weightKg = 7.0, fishCount = 3, clientItemId = "line-1", pricePerKg = 70.0)
        // signIn comes before the repository calls, which talk to the server; the UI starts only
        // later.
        signIn()
        runBlocking {
            val repo = container.tripRepository
            // The photo draft is tied to the catch line by the same "line-1" clientItemId.
            repo.saveTrip(trip, listOf(item), submit = true, catchPhotos = listOf(CatchPhotoDraft("line-1", "photo-1", photo.absolutePath)))
            // The first sync uploads the trip; the server then marks it CHANGES_REQUESTED with a
            // reason, and the second sync brings that state back to the phone.
            repo.syncPending()
            server.review(trip.clientRecordId, "CHANGES_REQUESTED", "Count the fishers again.")
            repo.syncPending()
        }
        startSignedIn()
        openTab("Records")
        waitFor("Correct and send back")
        compose.onNodeWithText("Correct and send back").performClick()
        waitFor(hasTestTag("record-step-1"))
        // Step 1 is expected to show the stored date and the desk's reason.
        waitFor(trip.tripDate)
        compose.onNodeWithText("Count the fishers again.").assertExists()
        next(2)
        // The stored district is expected to show by name, together with the typed site.
        waitFor("Moyamba")
        compose.onNodeWithText("Shenge").assertExists()
        next(3)
        // Changes the fishers count from 2 to 5.
        type("record-fishers", "5")
        next(4)
        compose.onNodeWithText("White grouper").assertExists()
        next(5)
        next(6)
        next(7)
        // A sent-back record can only be resubmitted, not saved as a draft.
        compose.onNodeWithText("Save as draft").assertDoesNotExist()
        tag("record-submit").performScrollTo().performClick()
        waitFor("Record queued for upload.")
        compose.onNodeWithText("OK").performClick()

        networkValidated()
        // The server must see RESUBMITTED with 5 fishers, and the local trip must return to
        // SUBMITTED.
        compose.waitUntil(20_000) { idle(); server.record(trip.clientRecordId)!!["status"] == "RESUBMITTED" }
        assertEquals(5L, (server.record(trip.clientRecordId)!!["number_of_fishers"] as Number).toLong())
        compose.waitUntil(20_000) { idle(); trips().single().trip.localState == LocalState.SUBMITTED }
    }
}
