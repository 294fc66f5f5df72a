/*
 * Runs a three-screen onboarding flow: a welcome screen, then a camera permission screen, then a
 * location permission screen, chosen by an integer step held in PermissionOnboarding. Each
 * permission screen works out its state from rememberPermissionGranted and from the answer
 * delivered by the system permission launcher. From that state it picks one main button: Allow,
 * Open Settings or Continue. Every screen places its content in OnboardingScaffold, which centres
 * the content and lets it scroll. onDone is passed only to the location screen, so the flow
 * finishes only when that screen calls its onNext.
 */
package sl.fisheries.collector.ui.onboarding

import android.Manifest
import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.CameraAlt
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import sl.fisheries.collector.ui.components.FxLogo
import sl.fisheries.collector.ui.permissions.isGranted
import sl.fisheries.collector.ui.permissions.openAppSettings
import sl.fisheries.collector.ui.permissions.rememberPermissionGranted

/**
 * Onboarding tour explaining why camera and location are needed, then
 * requesting them in that order.
 */
@Composable
fun PermissionOnboarding(onDone: () -> Unit) {
    // 0 is the welcome screen, 1 is camera, and any other value falls to the location screen; the
    // callbacks below only ever move the step forward, from 0 to 1 to 2.
    var step by remember { mutableIntStateOf(0) }

    // The else branch is what step 2 reaches, because no callback sets any other value.
    when (step) {
        0 -> WelcomeStep(onContinue = { step = 1 })
        1 -> PermissionStep(
            tag = "onboarding-camera",
            icon = Icons.Outlined.CameraAlt,
            title = "Camera access",
            body = "Camera access is needed to capture the evidence photograph " +
                "that every species you record must carry.",
            note = "Photographs stay on this handset until you sync them to the Ministry.",
            permission = Manifest.permission.CAMERA,
            allowLabel = "Allow camera",
            onNext = { step = 2 },
        )
        else -> PermissionStep(
            tag = "onboarding-location",
            icon = Icons.Outlined.LocationOn,
            title = "Location access",
            body = "Location access is needed to record the GPS position of the " +
                "landing site where a collection is made.",
            note = "Only while you are using the app. The position is read when " +
                "you press Capture position, and never in the background.",
            permission = Manifest.permission.ACCESS_FINE_LOCATION,
            allowLabel = "Allow location",
            onNext = onDone,
        )
    }
}

/**
 * Shows the logo, a title and an explanation of the two permissions, with one Continue button that
 * advances the step.
 */
@Composable
private fun WelcomeStep(onContinue: () -> Unit) {
    OnboardingScaffold(tag = "onboarding-welcome") {
        FxLogo(sizeDp = 72)
        Spacer(Modifier.height(28.dp))
        Text(
            "Welcome to Fisheries Data",
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            "To record landings in the field, the app needs two permissions. " +
                "The next two screens explain what each one is for before Android asks.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(32.dp))
        Button(
            onClick = onContinue,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .testTag("onboarding-continue"),
        ) { Text("Continue") }
    }
}

/**
 * Renders one permission screen. onNext is reached by Continue once granted, by the skip button at
 * any time, or by Allow when the check at click time finds the permission already held.
 */
@Composable
private fun PermissionStep(
    tag: String,
    icon: ImageVector,
    title: String,
    body: String,
    note: String,
    permission: String,
    allowLabel: String,
    onNext: () -> Unit,
) {
    val context = LocalContext.current
    // This value drives the icon, the text and the button choice below, and it also overrides the
    // denial banner.
    val granted = rememberPermissionGranted(permission)
    // True once the request has been answered at least once; lets us tell a
    // first-run "not asked yet" apart from an actual denial.
    var asked by remember { mutableStateOf(false) }
    // True only when the latest answer was a refusal and Android offers no rationale for this
    // permission.
    var denied by remember { mutableStateOf(false) }

    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { result ->
        asked = true
        // Every answer overwrites this, so a later grant from the dialog clears an earlier denial. A
        // denial counts only once Android offers no rationale, i.e. will not show the dialog again.
        denied = !result && (context as? Activity)?.shouldShowRequestPermissionRationale(permission) != true
    }

    // Worked cases: on a first visit asked is false, so Allow shows. After a refusal where Android
    // still offers a rationale, denied is false and Allow shows again. After a refusal with no
    // rationale, both flags are true, so Open Settings shows unless granted has meanwhile become
    // true.
    val showSettings = asked && denied && !granted
    OnboardingScaffold(tag = tag) {
        // A granted permission swaps the topic icon for a check mark and switches the tint to the
        // primary colour.
        Icon(
            if (granted) Icons.Filled.CheckCircle else icon,
            contentDescription = null,
            modifier = Modifier.size(56.dp),
            tint = if (granted) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(24.dp))
        Text(title, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
        Spacer(Modifier.height(12.dp))
        Text(
            if (granted) "Granted. Thank you." else body,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
        )
        // The privacy note appears only while the permission is still missing; once granted, only
        // the thank-you line remains.
        if (!granted) {
            Spacer(Modifier.height(10.dp))
            Text(
                note,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
            )
        }
        // This banner explains why the main button has turned into Open Settings, since asking
        // again from this screen would not bring up the system dialog.
        if (showSettings) {
            Spacer(Modifier.height(10.dp))
            Text(
                "Android will not ask again from here. You can still allow it in Settings.",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
            )
        }
        Spacer(Modifier.height(32.dp))
        // The order of these branches sets priority: a grant always wins over the settings route,
        // and the settings route wins over asking again. The Allow branch re-checks the permission
        // at click time, so a grant made elsewhere skips the dialog and moves straight on.
        when {
            granted -> Button(
                onClick = onNext,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .testTag("$tag-next"),
            ) { Text("Continue") }
            showSettings -> Button(
                onClick = { context.openAppSettings() },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .testTag("$tag-settings"),
            ) { Text("Open Settings") }
            else -> Button(
                onClick = {
                    if (context.isGranted(permission)) onNext() else launcher.launch(permission)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .testTag("$tag-allow"),
            ) { Text(allowLabel) }
        }
        // The button below calls onNext in every state, so the user can always leave this screen
        // whether or not the permission is granted.
        Spacer(Modifier.height(8.dp))
        // Always offer a way through so onboarding never dead-ends.
        TextButton(onClick = onNext, modifier = Modifier.testTag("$tag-skip")) {
            // "Skip" when already granted, "Not now" otherwise; both labels lead to the same
            // onNext call.
            Text(if (granted) "Skip" else "Not now")
        }
    }
}

/**
 * Centres the content both ways in a scrolling column inside the Scaffold's padding. The tag goes
 * on the column so that tests can find each screen.
 */
@Composable
private fun OnboardingScaffold(tag: String, content: @Composable () -> Unit) {
    Scaffold { padding ->
        Surface(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The vertical scroll keeps the buttons reachable when the text is taller than the
            // screen; shorter content is centred vertically.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 28.dp, vertical = 32.dp)
                    .testTag(tag),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { content() }
        }
    }
}
