package sl.fisheries.collector.ui.photos

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.io.File
import kotlinx.coroutines.launch
import sl.fisheries.collector.AppContainer
import sl.fisheries.collector.data.local.TripPhotoEntity
import sl.fisheries.collector.photo.PhotoFiles
import sl.fisheries.collector.ui.components.FxEmptyState
import sl.fisheries.collector.ui.photos.TripPhotosScreenComposables as Slots
import sl.fisheries.collector.ui.theme.FxColor

/** The photos kept for one trip, with their upload state; photos can be added or removed. */
@Composable
fun TripPhotosScreen(container: AppContainer, clientRecordId: String, onAddPhoto: () -> Unit, onBack: () -> Unit) {
    val photos by remember(clientRecordId) { container.tripRepository.observePhotos(clientRecordId) }
        .collectAsStateWithLifecycle(emptyList())
    val scope = rememberCoroutineScope()
    var toRemove by remember { mutableStateOf<TripPhotoEntity?>(null) }

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier
                .fillMaxWidth()
                .background(FxColor.Navy800)
                .statusBarsPadding()
                .padding(horizontal = 4.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack, content = Slots.backIcon)
            Text(
                "Trip photos",
                color = Color.White,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
        }
        Box(Modifier.weight(1f)) {
            if (photos.isEmpty()) {
                FxEmptyState(
                    title = "No photos yet",
                    body = "Photos you take are kept on this device and upload after the trip does.",
                    icon = Icons.Filled.PhotoCamera,
                )
            } else {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    contentPadding = PaddingValues(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    items(photos, key = { it.id }) { photo -> PhotoTile(photo, onRemove = { toRemove = photo }) }
                }
            }
        }
        Button(
            onClick = onAddPhoto,
            modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(16.dp),
            content = Slots.takePhotoButton,
        )
    }

    toRemove?.let { photo ->
        AlertDialog(
            onDismissRequest = { toRemove = null },
            title = Slots.removePhotoTitle,
            confirmButton = {
                TextButton(
                    onClick = {
                        toRemove = null
                        scope.launch { container.tripRepository.removePhoto(photo.id) }
                    },
                    content = Slots.removeText,
                )
            },
            dismissButton = { TextButton(onClick = { toRemove = null }, content = Slots.keepText) },
        )
    }
}

@Composable
private fun PhotoTile(photo: TripPhotoEntity, onRemove: () -> Unit) {
    val bitmap = remember(photo.localPath) { PhotoFiles.decodeSampled(File(photo.localPath), 320)?.asImageBitmap() }
    val (label, color) = when {
        photo.uploaded -> "Uploaded" to FxColor.Emerald
        photo.permanentlyRejected -> "Not accepted" to FxColor.Rose
        else -> "Waiting" to FxColor.Amber
    }
    Column {
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(10.dp))
                .background(FxColor.Slate200),
        ) {
            if (bitmap != null) {
                Image(
                    bitmap = bitmap,
                    contentDescription = "Trip photo",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            }
            IconButton(
                onClick = onRemove,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp)
                    .size(32.dp)
                    .background(Color.Black.copy(alpha = 0.5f), CircleShape),
                content = Slots.removePhotoIcon,
            )
        }
        Text(label, color = color, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold)
        if (!photo.uploaded && photo.lastUploadError != null) {
            Text(
                photo.lastUploadError,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
