/*
 * Builds the sync banner state by combining the connectivity and pending-upload count flows, and
 * lets the UI ask for an immediate upload through SyncWorker.enqueueNow.
 */
package sl.fisheries.collector.ui.sync

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import sl.fisheries.collector.data.repository.TripRepository
import sl.fisheries.collector.sync.ConnectivityObserver
import sl.fisheries.collector.sync.SyncWorker

class SyncViewModel(
    private val context: Context,
    repository: TripRepository,
    connectivity: ConnectivityObserver,
) : ViewModel() {

    /**
     * combine emits only after both sources have emitted once, so SyncUiState() is shown until
     * then; every combined state sets syncing to false, and upstream collection stops 5 seconds
     * after the last subscriber leaves.
     */
    val state: StateFlow<SyncUiState> =
        combine(
            connectivity.observe(),
            repository.observePendingCount(),
        ) { online, pending ->
            SyncUiState(online = online, pendingCount = pending, syncing = false)
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            SyncUiState(),
        )

    fun syncNow() {
        viewModelScope.launch {
            SyncWorker.enqueueNow(context)
        }
    }
}
