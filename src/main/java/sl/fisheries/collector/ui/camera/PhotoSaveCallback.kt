/*
 * Handles the result of a CameraX image save to a target file and reports it through shared
 * Compose state. On success it compresses the file and publishes its absolute path. On failure it
 * stores an error message. In both cases it clears the capturing flag.
 */
package sl.fisheries.collector.ui.camera

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.compose.runtime.MutableState
import java.io.File
import sl.fisheries.collector.photo.PhotoFiles

internal class PhotoSaveCallback(
	private val target: File,
	private val capturedPath: MutableState<String?>,
	private val capturing: MutableState<Boolean>,
	private val error: MutableState<String>,
) : ImageCapture.OnImageSavedCallback {
	override fun onImageSaved(output: ImageCapture.OutputFileResults) {
		// Shrink the saved photo in place before exposing its path.
		PhotoFiles.compressInPlace(target)
		capturedPath.value = target.absolutePath
		capturing.value = false
	}

	override fun onError(exception: ImageCaptureException) {
		// Falls back to a fixed message when the exception carries no message.
		error.value = exception.message ?: "The photo could not be saved."
		capturing.value = false
	}
}
