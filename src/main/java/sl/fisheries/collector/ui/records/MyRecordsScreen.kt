/*
 * Renders the on-device trip history as a list of cards, fed by two repository flows that are
 * collected only while the lifecycle is active: the trips and the count of trips not yet uploaded.
 * MyRecordsScreen picks the subtitle, then shows either an empty state or a keyed lazy list,
 * passing each TripWithCatch to TripCard along with the two navigation callbacks. TripCard works
 * out totals from the catch items and counts the photos still waiting. It shows edit controls only
 * for the states it treats as correctable. Both callbacks receive the trip's clientRecordId.
 */
package sl.fisheries.collector.ui.records

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ListAlt
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import sl.fisheries.collector.AppContainer
import sl.fisheries.collector.data.local.LocalState
import sl.fisheries.collector.data.local.TripWithCatch
import sl.fisheries.collector.ui.components.FxCard
import sl.fisheries.collector.ui.components.FxEmptyState
import sl.fisheries.collector.ui.components.FxStatusChip
import sl.fisheries.collector.ui.components.FxTopBar

/**
 * History screen: trips kept on this device with their sync [LocalState],
 * their upload status and actions to add photos or edit correctable records.
 */
@Composable
fun MyRecordsScreen(
    container: AppContainer,
    onOpenPhotos: (String) -> Unit = {},
    onEditRecord: (String) -> Unit = {},
) {
    // Until the flows emit, trips is an empty list and pending is 0, so the first frame can show
    // the empty state even when trips exist.
    val trips by container.tripRepository
        .observeTrips()
        .collectAsStateWithLifecycle(initialValue = emptyList())
    val pending by container.tripRepository
        .observePendingCount()
        .collectAsStateWithLifecycle(initialValue = 0)

    Column(Modifier.fillMaxSize()) {
        FxTopBar(
            title = "My records",
            subtitle = when {
                trips.isEmpty() -> "Nothing recorded on this device yet"
                // The empty case is checked before the pending count. For example, 5 trips with 2
                // pending gives "5 on this device · 2 not uploaded".
                pending > 0 -> "${trips.size} on this device · $pending not uploaded"
                else -> "${trips.size} on this device · all uploaded"
            },
        )
        if (trips.isEmpty()) {
            FxEmptyState(
                title = "No trips recorded yet",
                body = "Trips you record are kept on this device and upload by themselves once you have a connection.",
                icon = Icons.Filled.ListAlt,
            )
        } else {
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keying by clientRecordId keeps each item's composition tied to the same trip
                // when the list changes order. Keys must be unique within the list, or LazyColumn
                // throws.
                items(trips, key = { it.trip.clientRecordId }) { t -> TripCard(t, onOpenPhotos, onEditRecord) }
            }
        }
    }
}

@Composable
private fun TripCard(
    twc: TripWithCatch,
    onOpenPhotos: (String) -> Unit = {},
    onEditRecord: (String) -> Unit = {},
) {
    val t = twc.trip
    // With no catch items, kg and revenue are both 0.0. For example, 12.5 kg at 4.00 plus 3 kg at
    // 10.00 gives 15.5 kg and 80.00. That is shown as "16 kg · $80.00 · 2 species", because %.0f
    // rounds and String.format uses the default locale's number format.
    val kg = twc.catchItems.sumOf { it.weightKg }
    val revenue = twc.catchItems.sumOf { it.weightKg * it.pricePerKg }
    // A photo counts as waiting only if it is neither uploaded nor permanently rejected, so
    // rejected photos never keep the "waiting" label.
    val pendingPhotos = twc.photos.count { !it.uploaded && !it.permanentlyRejected }
    FxCard {
        Column(Modifier.padding(16.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(t.tripDate, fontWeight = FontWeight.SemiBold)
                FxStatusChip(t.localState)
            }
            Spacer(Modifier.height(6.dp))
            Text(
                "%.0f kg · $%.2f · %d species".format(kg, revenue, twc.catchItems.size),
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(10.dp))
            TextButton(
                onClick = { onOpenPhotos(t.clientRecordId) },
                modifier = Modifier.heightIn(min = 48.dp),
            ) {
                Icon(Icons.Filled.PhotoCamera, null, Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text(
                    when {
                        // With no photos the button asks for one. Otherwise, 3 photos with 1
                        // waiting reads "3 photos · 1 waiting".
                        twc.photos.isEmpty() -> "Add photo"
                        pendingPhotos > 0 -> "${twc.photos.size} photos · $pendingPhotos waiting"
                        else -> "${twc.photos.size} photos"
                    },
                )
            }
            // The rejection reason is shown whenever it is set, whatever the current localState.
            if (t.rejectionReason != null) {
                Spacer(Modifier.height(6.dp))
                Text(t.rejectionReason, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
            // Only these three states offer editing. CHANGES_REQUESTED gets its own label, while
            // LOCAL_DRAFT and REJECTED read "Edit record".
            val correctable = t.localState in setOf(LocalState.LOCAL_DRAFT, LocalState.CHANGES_REQUESTED, LocalState.REJECTED)
            if (correctable) {
                Spacer(Modifier.height(6.dp))
                TextButton(
                    onClick = { onEditRecord(t.clientRecordId) },
                    modifier = Modifier.heightIn(min = 48.dp),
                ) {
                    Icon(Icons.Filled.Edit, null, Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(
                        if (t.localState == LocalState.CHANGES_REQUESTED) "Correct and send back"
                        else "Edit record",
                    )
                }
            }
            // The sync error appears below the rejection reason and any edit button, and both
            // texts can be shown at once.
            if (t.lastSyncError != null) {
                Spacer(Modifier.height(6.dp))
                Text(t.lastSyncError, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
