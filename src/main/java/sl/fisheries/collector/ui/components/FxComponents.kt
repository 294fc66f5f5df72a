package sl.fisheries.collector.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import sl.fisheries.collector.R
import sl.fisheries.collector.data.local.LocalState
import sl.fisheries.collector.ui.theme.FxColor

/** Navy header with a title and a subtitle line. */
@Composable
fun FxTopBar(title: String, subtitle: String) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(FxColor.Navy800)
            .statusBarsPadding()
            .padding(horizontal = 16.dp, vertical = 14.dp),
    ) {
        Text(title, color = Color.White, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text(subtitle, color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodyMedium)
    }
}

/** Says whether the phone is online and how many records wait to upload. */
@Composable
fun FxConnectionBanner(online: Boolean, pendingCount: Int) {
    val (icon, text, colors) = when {
        !online -> Triple(Icons.Filled.CloudOff, "Offline · records are kept on this phone", FxColor.SlateSoft to FxColor.Slate700)
        pendingCount > 0 -> Triple(Icons.Filled.CloudUpload, "Online · $pendingCount waiting to upload", FxColor.AmberSoft to FxColor.Amber)
        else -> Triple(Icons.Filled.CloudDone, "Online · everything is uploaded", FxColor.EmeraldSoft to FxColor.Emerald)
    }
    Row(
        Modifier
            .fillMaxWidth()
            .background(colors.first, RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = colors.second)
        Spacer(Modifier.width(10.dp))
        Text(text, color = FxColor.Slate900, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun FxSectionHeader(title: String, trailing: String? = null) {
    Row(Modifier.fillMaxWidth().padding(bottom = 8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        if (trailing != null) {
            Text(trailing, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** One number in a card: its label, the value in the accent colour, an optional unit and caption. */
@Composable
fun FxStat(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    unit: String? = null,
    accent: Color = MaterialTheme.colorScheme.onSurface,
    caption: String? = null,
) {
    Card(modifier, colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
        Column(Modifier.padding(14.dp)) {
            Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Row(verticalAlignment = Alignment.Bottom) {
                Text(value, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, color = accent)
                if (unit != null) {
                    Spacer(Modifier.width(4.dp))
                    Text(unit, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(bottom = 4.dp))
                }
            }
            if (caption != null) {
                Text(caption, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

@Composable
fun FxCard(content: @Composable () -> Unit) {
    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) { content() }
}

@Composable
fun FxEmptyState(title: String, body: String, icon: ImageVector) {
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(48.dp), tint = FxColor.Slate500)
        Spacer(Modifier.height(12.dp))
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        Spacer(Modifier.height(6.dp))
        Text(body, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** The record's state as a coloured label. */
@Composable
fun FxStatusChip(state: LocalState) {
    val (label, colors) = when (state) {
        LocalState.LOCAL_DRAFT -> "Draft" to (FxColor.SlateSoft to FxColor.Slate700)
        LocalState.PENDING_SYNC -> "Waiting to upload" to (FxColor.AmberSoft to FxColor.Amber)
        LocalState.SYNCING -> "Uploading" to (FxColor.Brand50 to FxColor.Brand700)
        LocalState.SYNCED -> "Uploaded" to (FxColor.Brand100 to FxColor.Navy800)
        LocalState.SYNC_FAILED -> "Upload failed" to (FxColor.RoseSoft to FxColor.Rose)
        LocalState.SUBMITTED -> "Submitted" to (FxColor.Brand100 to FxColor.Brand700)
        LocalState.UNDER_REVIEW -> "Under review" to (FxColor.OrangeSoft to FxColor.Orange)
        LocalState.VERIFIED -> "Verified" to (FxColor.EmeraldSoft to FxColor.Emerald)
        LocalState.REJECTED -> "Rejected" to (FxColor.RoseSoft to FxColor.Rose)
        LocalState.CHANGES_REQUESTED -> "Changes requested" to (FxColor.OrangeSoft to FxColor.Orange)
    }
    Surface(color = colors.first, shape = RoundedCornerShape(50)) {
        Text(
            label,
            color = colors.second,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        )
    }
}

/** The app's mark: the launcher icon. */
@Composable
fun FxLogo(sizeDp: Int) {
    Image(painterResource(R.mipmap.ic_launcher), contentDescription = null, modifier = Modifier.size(sizeDp.dp))
}
