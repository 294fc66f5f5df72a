package sl.fisheries.collector

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Test

class SmokeTest : AppHost() {
    @Test
    fun startsWithWelcome() {
        launch()
        compose.onNodeWithText("Welcome to Fisheries Data").assertIsDisplayed()
    }
}
