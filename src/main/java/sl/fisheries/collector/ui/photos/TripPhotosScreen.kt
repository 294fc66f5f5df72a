package sl.fisheries.collector.ui.photos

import androidx.compose.runtime.Composable
import sl.fisheries.collector.AppContainer

// TEMPORARY placeholder so the build compiles; replaced by the real screen.
@Composable
fun TripPhotosScreen(container: AppContainer, clientRecordId: String, onAddPhoto: () -> Unit, onBack: () -> Unit) {
}
