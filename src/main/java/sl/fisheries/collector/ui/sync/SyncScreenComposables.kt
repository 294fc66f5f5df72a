/*
 * Holds a reusable composable lambda with a RowScope receiver. It lays out a 20dp sync icon, an
 * 8dp spacer and a "Sync now" label in labelLarge style, so any row-based content slot can render
 * it as its content.
 */
package sl.fisheries.collector.ui.sync

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The icon's null contentDescription keeps it out of accessibility announcements, so the Text
 * label alone tells screen readers what the row is.
 */
@Suppress("unused")
internal object SyncScreenComposables {
    // Content of the "Sync now" button: icon, gap, label.
    internal val syncNowButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Sync,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(
            modifier = Modifier.size(8.dp),
        )
        Text(
            text = "Sync now",
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
