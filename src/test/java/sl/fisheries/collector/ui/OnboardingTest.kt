/*
 * Walks first-launch onboarding in order. The welcome page comes first. Then the camera page: a
 * denial leads to system settings, and a grant made there is picked up when the activity resumes.
 * Then the location page, skipped with Not now, ends on sign-in. The stored flag is checked, and a
 * relaunch must open on sign-in directly.
 */
package sl.fisheries.collector.ui

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import sl.fisheries.collector.AppHost

class OnboardingTest : AppHost() {
    @Test
    fun walksWelcomeCameraLocationOnceThenNeverAgain() {
        val scenario = launch()
        compose.onNodeWithText("Welcome to Fisheries Data").assertIsDisplayed()
        compose.onNodeWithText("Continue").performClick()

        // Camera: Android is asked, the user denies, Settings is offered and the grant is read back on resume.
        compose.onNodeWithText("Camera access").assertIsDisplayed()
        compose.onNodeWithText("Allow camera").performClick()
        idle()
        scenario.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
            @Suppress("DEPRECATION")
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        idle()
        compose.onNodeWithText("Open Settings").performClick()
        // Open Settings starts the app-details settings screen; only the intent's action is
        // checked.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
        // Granting here acts as the user allowing the camera in Settings.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Moving to STARTED pauses the resumed activity, so the move back to RESUMED is a real
        // resume, when the page reads the permission again.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        idle()
        compose.onNodeWithText("Granted. Thank you.").assertIsDisplayed()
        compose.onNodeWithText("Continue").performClick()

        compose.onNodeWithText("Location access").assertIsDisplayed()
        compose.onNodeWithText("Not now").performClick()
        idle()
        // Declining location still finishes onboarding.
        compose.onNodeWithText("Sign in").assertIsDisplayed()
        assertTrue(container.appPrefs.onboardingShown)

        scenario.close()
        launch()
        compose.onNodeWithText("Welcome to Fisheries Data").assertDoesNotExist()
        compose.onNodeWithText("Sign in").assertIsDisplayed()
    }
}
