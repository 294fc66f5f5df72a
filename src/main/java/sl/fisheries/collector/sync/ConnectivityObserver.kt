/*
 * Turns network callbacks into a Flow of online/offline states. The current state is sent before
 * the callback is registered, and collectors receive only changes of that state.
 */
package sl.fisheries.collector.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/** Whether the phone is online, from ConnectivityManager's network callbacks. */
class ConnectivityObserver(context: Context) {
    private val manager = context.getSystemService(ConnectivityManager::class.java)

    /** Emits the current state at once, then every change. */
    fun observe(): Flow<Boolean> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(true)
            }

            override fun onLost(network: Network) {
                // Losing one network does not mean being offline, so the state is read again
                // instead of sending false.
                trySend(isOnline())
            }
        }
        trySend(isOnline())
        manager.registerDefaultNetworkCallback(callback)
        // The callback stays registered only while the Flow is collected, and it is removed when
        // collection ends.
        awaitClose { manager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()

    /**
     * This uses the deprecated activeNetworkInfo, so the warning is silenced.
     */
    @Suppress("DEPRECATION")
    private fun isOnline(): Boolean = manager.activeNetworkInfo?.isConnected == true
}
