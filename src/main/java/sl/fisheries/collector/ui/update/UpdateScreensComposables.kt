package sl.fisheries.collector.ui.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudDownload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas used by the update UI: button labels, the dialog icon and its title.
 */
internal object UpdateScreensComposables {

    /**
     * The RowScope receiver lets these labels fill Button-style content slots.
     */
    internal val dialogUpdateNowText: @Composable RowScope.() -> Unit = {
        Text("Update now")
    }

    internal val laterText: @Composable RowScope.() -> Unit = {
        Text("Later")
    }

    /**
     * With a null contentDescription, accessibility services treat the icon as decorative.
     */
    internal val updateIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.CloudDownload, contentDescription = null)
    }

    internal val updateAvailableTitle: @Composable () -> Unit = {
        Text("Update available")
    }

    /**
     * Same label as dialogUpdateNowText, kept as its own value.
     */
    internal val updateNowText: @Composable RowScope.() -> Unit = {
        Text("Update now")
    }
}
