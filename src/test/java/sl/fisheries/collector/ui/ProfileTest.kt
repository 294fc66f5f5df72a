/*
 * Signs out from Profile and checks that the session ends on both sides: the stored token is
 * cleared and the server has recorded a logout call. A back press must then finish the activity
 * instead of reopening a signed-in screen.
 */
package sl.fisheries.collector.ui

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Test
import sl.fisheries.collector.AppHost

class ProfileTest : AppHost() {
    @Test
    fun signOutEndsTheSessionAndBackCannotReturn() {
        val scenario = startSignedIn()
        openTab("Profile")
        waitFor("Aminata Kamara")
        // onAllNodesWithText tolerates the role appearing more than once, where onNodeWithText
        // would fail on several matches.
        compose.onAllNodesWithText("Field Enumerator").fetchSemanticsNodes().isNotEmpty().let(::assertTrue)
        // substring matches the number inside a longer line of text.
        compose.onNodeWithText("+232 76 412 305", substring = true).assertExists()
        compose.onNodeWithText("Sign out").performClick()
        waitFor("Enumerator sign-in")
        assertNull(container.tokenStore.token)
        assertTrue("POST /api/logout" in server.requests)
        // Back leaves the app instead of returning to a signed-in screen.
        scenario.onActivity {
            it.onBackPressedDispatcher.onBackPressed()
            assertTrue(it.isFinishing)
        }
    }
}
