/*
 * Signs in through the form against the test server and checks each outcome. A good sign-in stores
 * the enumerator's name and reference data and survives an app restart. Each kind of failure shows
 * its own message. Onboarding is marked as shown first, so the app opens on the sign-in form.
 */
package sl.fisheries.collector.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import sl.fisheries.collector.AppHost
import sl.fisheries.collector.ENUMERATOR
import sl.fisheries.collector.PASSWORD

class LoginTest : AppHost() {
    /**
     * Clears each field before typing, because performTextInput appends and the fields keep the
     * previous attempt's text.
     */
    private fun signInWith(email: String, password: String) {
        compose.onNodeWithText("Email").performTextClearance()
        compose.onNodeWithText("Email").performTextInput(email)
        compose.onNodeWithText("Password").performTextClearance()
        compose.onNodeWithText("Password").performTextInput(password)
        compose.onNodeWithText("Sign in").performClick()
    }

    @Test
    fun signsInAndStaysSignedIn() {
        container.appPrefs.onboardingShown = true
        val scenario = launch()
        signInWith(ENUMERATOR, PASSWORD)
        waitFor("Record a fishing trip")
        assertEquals("Aminata Kamara", container.tokenStore.enumeratorName)
        // Requires the region rows plus the districts of region 1 to total four, which shows that
        // reference data was stored by the sign-in.
        assertEquals(5, runBlocking { container.referenceDao.regions().size + container.referenceDao.districtsIn(1).size + 1 })

        // Closing and relaunching must land on Home without the form, so the session persists.
        scenario.close()
        launch()
        waitFor("Record a fishing trip")
    }

    @Test
    fun eachFailureShowsItsMessage() {
        container.appPrefs.onboardingShown = true
        launch()
        compose.onNodeWithText("Sign in").performClick()
        compose.onNodeWithText("Enter your email and password.").assertIsDisplayed()

        signInWith(ENUMERATOR, "wrong")
        waitFor("Email, password or account status was rejected.")
        // Another account gets the same message as a wrong password.
        signInWith("ibrahim.conteh@mfmr.gov.sl", "Shenge2026!")
        waitFor("Email, password or account status was rejected.")

        server.failWith = 500
        signInWith(ENUMERATOR, PASSWORD)
        waitFor("Sign-in failed (HTTP 500).")

        // Stopping the server goes last, because every sign-in before it needs a reachable server.
        server.stop()
        signInWith(ENUMERATOR, PASSWORD)
        waitFor("No connection. Sign in once while online.")
    }
}
