package sl.fisheries.collector.ui

import android.net.Uri
import androidx.camera.core.ImageCapture
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.Executor
import javax.imageio.ImageIO
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The camera device's part, which Robolectric has no frames for: ImageCapture.takePicture is
 * recorded here, and a test then saves a JPEG to the requested file and reports it through the
 * app's own callback, as the device would. Tests that use it name this shadow in @Config with
 * instrumentedPackages = ["androidx.camera.core"].
 */
@Implements(ImageCapture::class)
class ShadowImageCapture {
    @Implementation
    fun takePicture(options: ImageCapture.OutputFileOptions, executor: Executor, callback: ImageCapture.OnImageSavedCallback) {
        pending = options.file!! to callback
    }

    companion object {
        var pending: Pair<File, ImageCapture.OnImageSavedCallback>? = null

        /** Saves a width x height JPEG where the app asked and reports it saved; returns the file. */
        fun deliver(width: Int = 3200, height: Int = 2400): File {
            val (file, callback) = checkNotNull(pending) { "no capture was asked for" }
            pending = null
            ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file)
            callback.onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(file)))
            return file
        }
    }
}
