/*
 * Builds each of the screens' view models from a shared AppContainer and the application context.
 * create picks a branch by the requested class, passes that class's dependencies out of the
 * container and casts the result to T. The class is meant to be handed to the ViewModel provider,
 * which calls create only when no instance exists yet.
 */
package sl.fisheries.collector.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import sl.fisheries.collector.AppContainer
import sl.fisheries.collector.ui.auth.AuthViewModel
import sl.fisheries.collector.ui.record.EnumeratorIdentity
import sl.fisheries.collector.ui.record.RecordTripViewModel
import sl.fisheries.collector.ui.sync.SyncViewModel

class CollectorViewModelFactory(
    private val container: AppContainer,
    private val appContext: Context,
) : ViewModelProvider.Factory {

    /**
     * The casts to T are unchecked, but each branch only runs when its view model type is
     * assignable to the requested class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        when {
            // isAssignableFrom also matches a supertype request, so the first matching branch
            // wins, and asking for ViewModel itself yields an AuthViewModel.
            modelClass.isAssignableFrom(AuthViewModel::class.java) ->
                AuthViewModel(
                    api = container.api,
                    tokenStore = container.tokenStore,
                    repository = container.tripRepository,
                ) as T

            modelClass.isAssignableFrom(RecordTripViewModel::class.java) ->
                RecordTripViewModel(
                    repository = container.tripRepository,
                    gps = container.gps,
                    enumerator =
                        EnumeratorIdentity(
                            name = container.tokenStore.enumeratorName,
                            phone = container.tokenStore.enumeratorPhone,
                        ),
                ) as T

            modelClass.isAssignableFrom(SyncViewModel::class.java) ->
                SyncViewModel(
                    context = appContext,
                    repository = container.tripRepository,
                    connectivity = container.connectivity,
                ) as T

            else ->
                throw IllegalArgumentException("Unknown ViewModel: ${modelClass.name}")
        }
}
