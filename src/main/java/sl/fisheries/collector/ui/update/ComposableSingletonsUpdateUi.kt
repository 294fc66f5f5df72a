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
internal object `ComposableSingletons$UpdateUiKt` {

    /**
     * The RowScope receiver lets these labels fill Button-style content slots.
     */
    internal val `lambda$139746281`: @Composable RowScope.() -> Unit = {
        Text("Update now")
    }

    internal val `lambda$1410552568`: @Composable RowScope.() -> Unit = {
        Text("Later")
    }

    /**
     * With a null contentDescription, accessibility services treat the icon as decorative.
     */
    internal val `lambda$-1349426820`: @Composable () -> Unit = {
        Icon(Icons.Outlined.CloudDownload, contentDescription = null)
    }

    internal val `lambda$444758525`: @Composable () -> Unit = {
        Text("Update available")
    }

    /**
     * Same label as lambda$139746281, kept as its own value.
     */
    internal val `lambda$-1046214993`: @Composable RowScope.() -> Unit = {
        Text("Update now")
    }
}
