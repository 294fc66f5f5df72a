/*
 * Holds fixed English text, and two icon-plus-text rows, as composable lambdas for the
 * trip-recording form and its date and time dialogs. Callers pass them into slot parameters. The
 * lambdas with a RowScope receiver fit row-content slots such as a material3 Button's content. The
 * plain `() -> Unit` ones fit slots such as a text field's label or placeholder, or a dialog's
 * title or text.
 */
package sl.fisheries.collector.ui.record

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Because these are vals on an object, each lambda is built once and every access returns that
 * same instance, so callers can pass a slot without allocating a new lambda on each recomposition.
 */
object RecordTripScreenComposables {
    /**
     * The RowScope receiver is needed because button content slots take `RowScope.() -> Unit`, and
     * a plain lambda would not match that type.
     */
    internal val doneText: @Composable RowScope.() -> Unit = { Text("Done") }
    internal val backText: @Composable RowScope.() -> Unit = { Text("Back") }
    internal val nextText: @Composable RowScope.() -> Unit = { Text("Next") }
    internal val saveAsDraftText: @Composable RowScope.() -> Unit = { Text("Save as draft") }
    /**
     * This is a plain lambda with no receiver, so it fits non-row slots such as an outlined text
     * field's label.
     */
    internal val landingSiteLabel: @Composable () -> Unit = { Text("Landing Site") }
    internal val enterLandingSiteNameText: @Composable () -> Unit = { Text("Enter landing site name") }
    /**
     * The icon, the 6 dp spacer and the text sit side by side inside the caller's row. The icon's
     * content description is null, so accessibility services read only the "Take Photo" text.
     */
    internal val takePhotoButton: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.PhotoCamera, null, Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("Take Photo")
    }
    /**
     * This uses the same 18 dp icon, 6 dp gap and null description as takePhotoButton, so the two
     * buttons line up when placed next to each other.
     */
    internal val chooseButton: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.PhotoLibrary, null, Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("Choose")
    }
    internal val retakeText: @Composable RowScope.() -> Unit = { Text("Retake") }
    internal val removePhotoText: @Composable RowScope.() -> Unit = { Text("Remove photo") }
    internal val cancelEditText: @Composable RowScope.() -> Unit = { Text("Cancel edit") }
    internal val editText: @Composable RowScope.() -> Unit = { Text("Edit") }
    internal val removeText: @Composable RowScope.() -> Unit = { Text("Remove") }
    internal val vesselRegistrationNoLabel: @Composable () -> Unit = {
        Text("Vessel Registration No.")
    }
    internal val leaveBlankHint: @Composable () -> Unit = { Text("Leave blank if unregistered") }
    internal val captainNameLabel: @Composable () -> Unit = { Text("Captain / Boat Owner Name") }
    internal val openSettingsButton: @Composable RowScope.() -> Unit = { Text("Open settings") }
    internal val allowLocationButton: @Composable RowScope.() -> Unit = { Text("Allow location") }
    internal val clearGearText: @Composable RowScope.() -> Unit = { Text("Clear gear") }
    internal val clearSecondaryGearText: @Composable RowScope.() -> Unit = { Text("Clear secondary gear") }
    internal val remarksLabel: @Composable () -> Unit = { Text("Remarks / Observations") }
    internal val remarksPlaceholder: @Composable () -> Unit = {
        Text("Anything the Ministry should know about this landing")
    }
    internal val yesText: @Composable () -> Unit = { Text("Yes") }
    internal val noText: @Composable () -> Unit = { Text("No") }
    internal val startTimeHint: @Composable () -> Unit = { Text("Tap to choose") }
    internal val dialogOkText: @Composable RowScope.() -> Unit = { Text("OK") }
    internal val dateDialogCancelText: @Composable RowScope.() -> Unit = { Text("Cancel") }
    internal val clearTimeText: @Composable RowScope.() -> Unit = { Text("Clear time") }
    internal val endTimeHint: @Composable () -> Unit = { Text("Tap to choose") }
    internal val timeDialogOkText: @Composable RowScope.() -> Unit = { Text("OK") }
    internal val timeDialogCancelText: @Composable RowScope.() -> Unit = { Text("Cancel") }
    internal val noOfflineDataText: @Composable () -> Unit = {
        Text("No offline data yet — sync once while online.")
    }
}
