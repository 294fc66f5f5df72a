/*
 * Cleans up a capture flow when its Compose effect is disposed. It shuts down the capture
 * executor, unbinds the camera provider's use cases, and deletes the photo file unless the user
 * confirmed it.
 */
package sl.fisheries.collector.ui.camera

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import java.io.File
import java.util.concurrent.ExecutorService

internal class CaptureFlowDisposable(
	private val executor: ExecutorService,
	private val cameraProvider: MutableState<ProcessCameraProvider?>,
	private val confirmed: MutableState<Boolean>,
	private val capturedPath: MutableState<String?>,
) : DisposableEffectResult {
	override fun dispose() {
		// Release the camera and delete a capture that was never confirmed.
		executor.shutdown()
		cameraProvider.value?.unbindAll()
		// A null path skips deletion, and runCatching swallows any failure from the delete.
		if (!confirmed.value) capturedPath.value?.let { runCatching { File(it).delete() } }
	}
}
