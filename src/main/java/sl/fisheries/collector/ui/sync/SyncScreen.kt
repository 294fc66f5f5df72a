/*
 * Renders the sync status screen from a single state snapshot read off the view model, and passes
 * its one user action, the sync button, back to the view model's syncNow. Every part of the layout
 * derives its text, colour, icon or enabled flag from the same three state values: online,
 * pendingCount and bannerText. No state is held here, so each new state value redraws the whole
 * screen from scratch.
 */
package sl.fisheries.collector.ui.sync

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import sl.fisheries.collector.ui.components.FxCard
import sl.fisheries.collector.ui.components.FxConnectionBanner
import sl.fisheries.collector.ui.components.FxSectionHeader
import sl.fisheries.collector.ui.components.FxStat
import sl.fisheries.collector.ui.components.FxTopBar
import sl.fisheries.collector.ui.theme.FxColor

/** Sync status and manual upload. */
@Composable
fun SyncScreen(viewModel: SyncViewModel) {
    // collectAsStateWithLifecycle collects the state flow only while the lifecycle is at least
    // started, and reading it through the delegate makes each new value recompose the screen.
    val state by viewModel.state.collectAsStateWithLifecycle()

    Column(Modifier.fillMaxSize()) {
        FxTopBar(
            title = "Sync",
            subtitle = if (state.online) "Connected" else "Working offline",
        )

        Column(
            Modifier.fillMaxSize().padding(16.dp),
        ) {
            FxConnectionBanner(online = state.online, pendingCount = state.pendingCount)
            Spacer(Modifier.height(20.dp))

            FxSectionHeader("Upload queue")
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Both tiles take weight 1f, so they split the row's width equally after the 12 dp
                // gap; Waiting turns amber for any count above zero, so 3 shows amber and 0 shows
                // emerald.
                FxStat(
                    value = state.pendingCount.toString(),
                    label = "Waiting",
                    modifier = Modifier.weight(1f),
                    accent = if (state.pendingCount > 0) FxColor.Amber else FxColor.Emerald,
                )
                FxStat(
                    value = if (state.online) "Online" else "Offline",
                    label = "Connection",
                    modifier = Modifier.weight(1f),
                    accent = if (state.online) FxColor.Emerald else FxColor.Slate500,
                )
            }
            Spacer(Modifier.height(16.dp))

            // Current sync status
            FxCard {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Both when blocks are checked in order, so offline beats pending: offline
                    // with 5 pending shows CloudOff in Slate500, online with 5 shows Sync in
                    // amber, and online with 0 shows CloudDone in emerald. The icon and tint
                    // branches must keep the same order or they will disagree.
                    Icon(
                        when {
                            !state.online -> Icons.Filled.CloudOff
                            state.pendingCount > 0 -> Icons.Filled.Sync
                            else -> Icons.Filled.CloudDone
                        },
                        null,
                        modifier = Modifier.size(22.dp),
                        tint = when {
                            !state.online -> FxColor.Slate500
                            state.pendingCount > 0 -> FxColor.Amber
                            else -> FxColor.Emerald
                        },
                    )
                    Spacer(Modifier.size(12.dp))
                    // The wording comes straight from state, so the status sentence is chosen by
                    // the view model rather than here.
                    Text(state.bannerText, style = MaterialTheme.typography.bodyMedium)
                }
            }
            // The button below is enabled only when online and at least one record waits; online
            // with 0 pending, or offline with any count, leaves it disabled, so syncNow can only
            // be triggered with something to send.
            Spacer(Modifier.height(24.dp))

            // Primary action
            Button(
                onClick = viewModel::syncNow,
                enabled = state.online && state.pendingCount > 0,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                colors = ButtonDefaults.buttonColors(containerColor = FxColor.Brand600),
            ) {
                Icon(Icons.Filled.CloudUpload, null)
                Spacer(Modifier.size(8.dp))
                Text("Sync now", fontWeight = FontWeight.SemiBold)
            }
            Spacer(Modifier.height(14.dp))

            // This note is fixed text and does not change with the state.
            Text(
                "Records upload on their own when a connection returns. " +
                    "Uploading twice is safe — the server recognises a record it already has.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
