/*
 * Sets the server's version answer before launch and checks both outcomes. With minimum 30, a
 * required-update gate replaces the first screen and its button starts a view intent for the
 * download. With minimum 20 and latest 30, an optional prompt appears that stays dismissed across
 * a pause and resume.
 */
package sl.fisheries.collector.ui

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import sl.fisheries.collector.AppHost
import sl.fisheries.collector.update.UpdateStatus

class UpdateGateTest : AppHost() {
    @Test
    fun requiredUpdateBlocksTheAppAndOpensTheDownload() {
        // Dropping the "api/" suffix from the base that start() returns leaves the server's
        // origin, so the download is on the same host and port asserted below.
        server.setAppVersion(31, "2.1.0", 30, "2.0.0", "${server.start().removeSuffix("api/")}download/fisheries-2.1.0.apk")
        launch()
        waitFor("Update required")
        compose.onNodeWithText("Welcome to Fisheries Data").assertDoesNotExist()
        compose.onNodeWithText("Update now").performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://127.0.0.1:${server.port}/download/fisheries-2.1.0.apk", intent.dataString)
        // The answer is cached, so the next start is blocked before the server is asked.
        assertEquals(true, container.updateChecker.cached() is UpdateStatus.Required)
    }

    @Test
    fun optionalUpdateIsOfferedOnce() {
        server.setAppVersion(30, "2.0.0", 20, "1.5.0")
        container.appPrefs.onboardingShown = true
        val scenario = launch()
        waitFor("Update available")
        compose.onNodeWithText("Later").performClick()
        idle()
        compose.onNodeWithText("Update available").assertDoesNotExist()
        // Pausing and resuming gives the app another chance to show the prompt, and it must stay
        // hidden.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        idle()
        compose.onNodeWithText("Update available").assertDoesNotExist()
        compose.onNodeWithText("Sign in").assertIsDisplayed()
    }
}
