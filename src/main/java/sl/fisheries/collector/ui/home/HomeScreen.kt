/*
 * Renders the home screen from three live sources: the sync view model's state (online flag and
 * pending record count) and two repository flows giving today's catch weight and the number of
 * photos still to upload. Each source is collected with lifecycle awareness, so the values refresh
 * while the screen is visible, and the two repository values start at zero before their first
 * emission. A fixed top bar sits above a scrolling column holding a connection banner, two stat
 * tiles, two buttons that pass control to the caller's callbacks, and a closing note. Nothing here
 * writes state.
 */
package sl.fisheries.collector.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.ListAlt
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import java.time.LocalDate
import java.time.format.DateTimeFormatter

import sl.fisheries.collector.AppContainer
import sl.fisheries.collector.ui.components.FxConnectionBanner
import sl.fisheries.collector.ui.components.FxSectionHeader
import sl.fisheries.collector.ui.components.FxStat
import sl.fisheries.collector.ui.components.FxTopBar
import sl.fisheries.collector.ui.sync.SyncViewModel
import sl.fisheries.collector.ui.theme.FxColor

/** Field home: two big tasks, today's numbers, connection reassurance. */
@Composable
fun HomeScreen(
    container: AppContainer,
    syncViewModel: SyncViewModel,
    onRecordTrip: () -> Unit,
    onSeeRecords: () -> Unit,
) {
    // Read again on every recomposition; the same date feeds the catch query, the subtitle and the
    // section header.
    val today = LocalDate.now()
    val sync by syncViewModel.state.collectAsStateWithLifecycle()
    // LocalDate.toString gives the ISO year-month-day form, which is the key the repository
    // filters on; the 0.0 initial value means the tile shows 0 until the first result arrives.
    val todayKg by container.tripRepository
        .observeTodayCatch(today.toString())
        .collectAsStateWithLifecycle(initialValue = 0.0)
    // Photos still waiting to upload.
    val pendingPhotos by container.tripRepository
        .observePendingPhotoCount()
        .collectAsStateWithLifecycle(initialValue = 0)

    Column(Modifier.fillMaxSize()) {
        // The subtitle pattern spells out the full weekday and month names, with the day number
        // unpadded.
        FxTopBar(
            title = "Today",
            subtitle = today.format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy")),
        )

        // Only this inner column scrolls, so the top bar stays put. The padding comes after
        // verticalScroll, so it belongs to the scrolled content.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            // Uses the same pendingCount as the upload tile below, so the banner and the tile
            // always agree.
            FxConnectionBanner(online = sync.online, pendingCount = sync.pendingCount)

            Spacer(Modifier.height(20.dp))

            FxSectionHeader(title = "Your day", trailing = today.format(DateTimeFormatter.ofPattern("d MMM")))
            // Both tiles use weight(1f), so each takes half of the row's width.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // "%.0f" rounds to whole kilograms using the default locale, e.g. 12.6 shows as
                // "13".
                FxStat(
                    label = "Catch recorded",
                    value = "%.0f".format(todayKg),
                    unit = "kg",
                    modifier = Modifier.weight(1f),
                )
                // The accent turns amber once any record is pending and stays emerald at zero. The
                // caption handles singular and plural, e.g. 1 gives "1 photo too" and 3 gives "3
                // photos too".
                FxStat(
                    label = "Waiting to upload",
                    value = sync.pendingCount.toString(),
                    modifier = Modifier.weight(1f),
                    accent = if (sync.pendingCount > 0) FxColor.Amber else FxColor.Emerald,
                    caption = if (pendingPhotos > 0) {
                        "$pendingPhotos ${if (pendingPhotos == 1) "photo" else "photos"} too"
                    } else {
                        // With no pending photos, no caption text is passed.
                        null
                    },
                )
            }

            Spacer(Modifier.height(24.dp))

            // The two big field tasks.
            Button(
                onClick = onRecordTrip,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                colors = ButtonDefaults.buttonColors(containerColor = FxColor.Brand600),
            ) {
                // The icon has no content description because the text beside it already labels
                // the button.
                Icon(Icons.Filled.AddCircle, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("Record a fishing trip", fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(10.dp))
            // This outlined, slightly shorter button (52 dp against 56 dp) marks browsing records
            // as the secondary task.
            OutlinedButton(
                onClick = onSeeRecords,
                modifier = Modifier.fillMaxWidth().height(52.dp),
            ) {
                Icon(Icons.Filled.ListAlt, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("See records on this phone")
            }

            Spacer(Modifier.height(20.dp))
            // Reassurance copy.
            Text(
                text = "Records are saved on this device the moment you tap save, and upload by themselves when a connection returns.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
