/*
 * Removes a lifecycle observer from its owner's lifecycle when the Compose effect that registered
 * it is disposed.
 */
package sl.fisheries.collector.ui.camera

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ObserverDisposable(
	private val lifecycleOwner: LifecycleOwner,
	private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
	override fun dispose() = lifecycleOwner.lifecycle.removeObserver(observer)
}
