package sl.fisheries.collector.ui.permissions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LifecycleResumeEffect

fun Context.isGranted(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/** Opens this app's page in the system settings, where a denied permission can still be allowed. */
fun Context.openAppSettings() {
    startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
    )
}

/** Whether the permission is granted, read again every time the screen resumes (e.g. back from Settings). */
@Composable
fun rememberPermissionGranted(permission: String): Boolean {
    val context = LocalContext.current
    var granted by remember(permission) { mutableStateOf(context.isGranted(permission)) }
    LifecycleResumeEffect(permission) {
        granted = context.isGranted(permission)
        onPauseOrDispose {}
    }
    return granted
}
