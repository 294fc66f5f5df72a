/*
 * Drives the trip photo screen and the in-app camera from My records on a signed-in app, with
 * ShadowImageCapture taking the device's place so a test decides when a capture lands and how
 * large it is. Each test stores one draft trip and opens its photos from Records. It then checks
 * the files on disk against the rows from observePhotos, because every path must keep the two in
 * step: a used photo keeps both, and a retaken, cancelled or removed one keeps neither. Native
 * graphics mode lets BitmapFactory read real JPEG bounds.
 */
package sl.fisheries.collector.ui

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import sl.fisheries.collector.AppHost
import sl.fisheries.collector.data.local.TripEntity

/** The camera and the trip photos screen, from My records. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowImageCapture::class], instrumentedPackages = ["androidx.camera.core"])
class CameraTest : AppHost() {
    /**
     * One draft per test instance, dated today; its clientRecordId is the key that photos() reads
     * by.
     */
    private val trip = TripEntity(tripDate = LocalDate.now().toString(), numberOfFishers = 2)

    /**
     * Stores the trip as a draft before the app starts, then goes Records, then Add photo, and
     * waits for the empty state, so each test begins with zero photos.
     */
    private fun openTripPhotos() {
        runBlocking { container.tripRepository.saveTrip(trip, emptyList(), submit = false) }
        startSignedIn()
        openTab("Records")
        waitFor("Add photo")
        compose.onNodeWithText("Add photo").performClick()
        waitFor("No photos yet")
    }

    /**
     * Takes the first value of the photo flow, which is a snapshot of the rows at the moment of
     * the call, not a live view.
     */
    private fun photos() = runBlocking { container.tripRepository.observePhotos(trip.clientRecordId).first() }

    @Test
    fun asksForTheCameraAndOffersSettingsAfterADenial() {
        openTripPhotos()
        compose.onNodeWithText("Take a photo").performClick()
        waitFor("Allow camera")
        compose.onNodeWithText("Allow camera").performClick()
        idle()
        // Before Android answers, no settings link is offered; it is expected only after a denial.
        compose.onNodeWithText("Open settings").assertDoesNotExist()
        launchedActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            // Only the camera permission is asked for, in a single request.
            assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())
            // The denial is fed back through the activity's permission callback, using the request
            // code the app sent.
            @Suppress("DEPRECATION")
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        waitFor("Open settings")
        // Go back leaves the denied camera screen for the photos screen.
        compose.onNodeWithText("Go back").performClick()
        waitFor("Trip photos")
    }

    @Test
    fun capturesShrinksRetakesAndKeepsOnlyTheUsedPhoto() {
        // Granting up front skips the prompt, so Take a photo goes straight to the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        openTripPhotos()
        compose.onNodeWithText("Take a photo").performClick()
        // CameraX starts with its Camera2 configuration and finds this host has no camera device.
        waitFor("No available camera can be found", 30_000)
        // The shutter still works, because the shadow only records the takePicture request and
        // needs no camera device.
        compose.onNodeWithContentDescription("Take photo").performClick()
        // Default size 3200 x 2400.
        val retaken = ShadowImageCapture.deliver()
        waitFor("Use photo")
        // inJustDecodeBounds fills only outWidth and outHeight without decoding pixels.
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(retaken.path, it) }
        // The 3200 x 2400 capture is expected back at the same path as 1600 x 1200, the same 4:3
        // shape at half the size.
        assertEquals(1600 to 1200, size.outWidth to size.outHeight)
        compose.onNodeWithText("Retake").performClick()
        idle()
        // Retake deletes the discarded capture from disk.
        assertFalse(retaken.exists())

        compose.onNodeWithContentDescription("Take photo").performClick()
        val used = ShadowImageCapture.deliver(800, 600)
        waitFor("Use photo")
        compose.onNodeWithText("Use photo").performClick()
        waitFor("Waiting")
        // The used photo is recorded at the very path the camera wrote to.
        assertEquals(listOf(used.absolutePath), photos().map { it.localPath })

        // A capture left without "Use photo" is deleted.
        compose.onNodeWithText("Take a photo").performClick()
        waitFor(hasContentDescription("Take photo"))
        compose.onNodeWithContentDescription("Take photo").performClick()
        val abandoned = ShadowImageCapture.deliver(800, 600)
        waitFor("Use photo")
        compose.onNodeWithContentDescription("Cancel").performClick()
        waitFor("Trip photos")
        assertFalse(abandoned.exists())
        // Still one row: the cancelled capture added nothing.
        assertEquals(1, photos().size)

        // A photo that cannot be attached, here because its trip is gone, leaves the camera open.
        compose.onNodeWithText("Take a photo").performClick()
        waitFor(hasContentDescription("Take photo"))
        compose.onNodeWithContentDescription("Take photo").performClick()
        ShadowImageCapture.deliver(800, 600)
        waitFor("Use photo")
        // Deleting the draft while the preview is up makes the attach fail when Use photo is
        // pressed.
        runBlocking { container.tripRepository.deleteDraft(trip.clientRecordId) }
        compose.onNodeWithText("Use photo").performClick()
        // A timeout is the expected outcome, because the screen should not return to Trip photos;
        // the exception is swallowed and the next line checks that the preview is still showing.
        try { waitFor("Trip photos", 3_000) } catch (_: ComposeTimeoutException) {}
        compose.onNodeWithText("Use photo").assertExists()
    }

    @Test
    fun removesATripPhotoOnlyAfterConfirming() {
        // The photo is written and attached straight through the repository, without the camera.
        val file = File(app.filesDir, "kept.jpg")
        runBlocking {
            container.tripRepository.saveTrip(trip, emptyList(), submit = false)
            javax.imageio.ImageIO.write(java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file)
            container.tripRepository.attachPhoto(trip.clientRecordId, file)
        }
        startSignedIn()
        openTab("Records")
        // The Records card sums up one photo, with one not yet uploaded.
        waitFor("1 photos · 1 waiting")
        compose.onNodeWithText("1 photos · 1 waiting").performClick()
        waitFor("Waiting")
        compose.onNodeWithContentDescription("Trip photo").assertExists()
        compose.onNodeWithContentDescription("Remove photo").performClick()
        waitFor("Remove this photo?")
        // Keep closes the dialog and leaves the row.
        compose.onNodeWithText("Keep").performClick()
        idle()
        assertEquals(1, photos().size)
        compose.onNodeWithContentDescription("Remove photo").performClick()
        waitFor("Remove this photo?")
        compose.onNodeWithText("Remove").performClick()
        waitFor("No photos yet")
        assertTrue(photos().isEmpty())
        // Remove deletes both the row and the file.
        assertFalse(file.exists())
    }
}
