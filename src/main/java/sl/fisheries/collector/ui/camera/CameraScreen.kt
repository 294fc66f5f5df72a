package sl.fisheries.collector.ui.camera

import androidx.compose.runtime.Composable
import java.io.File

// TEMPORARY placeholder so the build compiles; replaced by the real screen.
@Composable
fun CameraScreen(onPhotoTaken: (File) -> Unit, onCancel: () -> Unit) {
}
