/*
 * Two update prompts driven by a ReleaseInfo. One is a full screen, shown when this version is no
 * longer supported, and its only action is the update button. The other is a dialog that can be
 * dismissed, offered when a newer release exists. Both send the user to release.downloadUrl
 * through openDownload, which fires a VIEW intent for that URL. Button labels, the dialog icon and
 * the dialog title come from the lambdas in UpdateScreensComposables.
 */
package sl.fisheries.collector.ui.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudDownload
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import sl.fisheries.collector.update.ReleaseInfo
import sl.fisheries.collector.ui.update.UpdateScreensComposables as Lambdas

/** Blocks the app: this version is below the minimum the server supports. */
@Composable
fun UpdateRequiredScreen(release: ReleaseInfo) {
    // The context is captured during composition because onClick runs outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current
    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().padding(28.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(Icons.Outlined.CloudDownload, contentDescription = null, modifier = Modifier.size(56.dp))
            Spacer(Modifier.height(20.dp))
            Text("Update required", style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(12.dp))
            // The version shown falls back from latest to minimum to the words "the latest". For
            // example, latestVersionName null and minimumVersionName "2.1" give "Install version
            // 2.1 to go on recording."
            Text(
                "This version of the app is no longer supported. Install version " +
                    "${release.latestVersionName ?: release.minimumVersionName ?: "the latest"} to go on recording.",
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The notes and their spacer appear only when releaseNotes is not null.
            release.releaseNotes?.let {
                Spacer(Modifier.height(8.dp))
                Text(it, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
            }
            Spacer(Modifier.height(28.dp))
            // This is the only action on the screen. When downloadUrl is null, tapping it does
            // nothing.
            Button(
                onClick = { context.openDownload(release) },
                modifier = Modifier.fillMaxWidth().height(56.dp),
                content = Lambdas.updateNowText,
            )
        }
    }
}

/** Offers a newer release; "Later" dismisses it. */
@Composable
fun UpdateAvailableDialog(release: ReleaseInfo, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // A back press or a tap outside the dialog calls onDismiss. The confirm button opens the
    // download first and then dismisses as well.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = Lambdas.updateIcon,
        title = Lambdas.updateAvailableTitle,
        text = {
            Text(
                "Version ${release.latestVersionName ?: ""} is ready to install." +
                    (release.releaseNotes?.let { "\n\n$it" } ?: ""),
            )
        },
        confirmButton = {
            TextButton(onClick = { context.openDownload(release); onDismiss() }, content = Lambdas.dialogUpdateNowText)
        },
        dismissButton = { TextButton(onClick = onDismiss, content = Lambdas.laterText) },
    )
}

/**
 * Returns without effect when downloadUrl is null. FLAG_ACTIVITY_NEW_TASK lets startActivity work
 * even from a context that is not an Activity.
 */
private fun Context.openDownload(release: ReleaseInfo) {
    val url = release.downloadUrl ?: return
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
