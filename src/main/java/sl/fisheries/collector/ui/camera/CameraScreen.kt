/*
 * Runs one photo capture as three views chosen from shared state: a permission request, a live
 * preview with a shutter button, and a review of the saved shot. The top composable owns the
 * state: the permission flags, a single-thread executor, the camera provider, the captured path,
 * the busy flag, the error text and the confirmed flag. It passes the mutable states down so the
 * children can change them. A saved capture sets capturedPath, which switches the view to Review.
 * Retake clears it to return to the preview, and Use hands the file to onPhotoTaken at most once.
 */
package sl.fisheries.collector.ui.camera

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import sl.fisheries.collector.photo.PhotoFiles
import sl.fisheries.collector.ui.permissions.isGranted
import sl.fisheries.collector.ui.permissions.openAppSettings

/** Full-screen camera: asks for the permission, takes one photo and lets the user keep or retake it. */
@Composable
fun CameraScreen(onPhotoTaken: (File) -> Unit, onCancel: () -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // granted uses plain remember, so it is re-read from the system whenever the state is
    // recreated. denied is saveable, so the "not allowed" wording survives recreation.
    var granted by remember { mutableStateOf(context.isGranted(Manifest.permission.CAMERA)) }
    var denied by rememberSaveable { mutableStateOf(false) }
    // A refusal sets denied, which makes PermissionRequest show the settings button.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        granted = ok
        denied = !ok
    }
    // Re-read on every resume, e.g. when the user comes back from the app's settings page.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) granted = context.isGranted(Manifest.permission.CAMERA)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The object returned here is the effect's result, and Compose calls its dispose when the
        // screen leaves or lifecycleOwner changes.
        ObserverDisposable(lifecycleOwner, observer)
    }

    // Capture callbacks run on this single background thread, which is remembered for as long as
    // the screen stays.
    val executor = remember { Executors.newSingleThreadExecutor() }
    val cameraProvider = remember { mutableStateOf<ProcessCameraProvider?>(null) }
    val capturedPath = remember { mutableStateOf<String?>(null) }
    val capturing = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    // Guards onUse, so the photo is handed over only once even if Use is tapped again before the
    // screen goes away.
    val confirmed = remember { mutableStateOf(false) }
    // Keyed on Unit, so this effect is set up once and disposed only when the whole screen leaves
    // composition.
    DisposableEffect(Unit) { CaptureFlowDisposable(executor, cameraProvider, confirmed, capturedPath) }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        val path = capturedPath.value
        // The order matters: a missing permission wins over everything, and a captured path wins
        // over the live preview.
        when {
            !granted -> PermissionRequest(
                denied = denied,
                onAllow = { launcher.launch(Manifest.permission.CAMERA) },
                onCancel = onCancel,
            )
            // Retake deletes the file, then clears the path and error, which brings back
            // CameraPreview.
            path != null -> Review(
                path = path,
                onRetake = {
                    runCatching { File(path).delete() }
                    capturedPath.value = null
                    error.value = ""
                },
                onUse = {
                    if (!confirmed.value) {
                        // The flag is set before calling out, so a second tap during the callback
                        // returns early.
                        confirmed.value = true
                        onPhotoTaken(File(path))
                    }
                },
                onCancel = onCancel,
            )
            else -> CameraPreview(executor, cameraProvider, capturedPath, capturing, error, onCancel)
        }
    }
}

/**
 * The denied flag changes the message and adds a button that opens the app's settings page.
 */
@Composable
private fun PermissionRequest(denied: Boolean, onAllow: () -> Unit, onCancel: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = if (denied) {
                "Camera access was not allowed. You can allow it in the app's settings."
            } else {
                "The camera is needed to photograph the catch for this record."
            },
            color = Color.White,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(24.dp))
        // Allow launches the system request again, and its answer arrives through the launcher's
        // callback.
        Button(onClick = onAllow, content = CameraScreenComposables.allowCameraText)
        if (denied) {
            Spacer(Modifier.height(8.dp))
            // The context is read only in this branch, where the settings button needs it.
            val context = LocalContext.current
            OutlinedButton(
                onClick = { context.openAppSettings() },
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                content = CameraScreenComposables.openSettingsText,
            )
        }
        Spacer(Modifier.height(8.dp))
        TextButton(
            onClick = onCancel,
            colors = ButtonDefaults.textButtonColors(contentColor = Color.White),
            content = CameraScreenComposables.goBackText,
        )
    }
}

@Composable
private fun CameraPreview(
    executor: ExecutorService,
    cameraProvider: MutableState<ProcessCameraProvider?>,
    capturedPath: MutableState<String?>,
    capturing: MutableState<Boolean>,
    error: MutableState<String>,
    onCancel: () -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The Preview and ImageCapture use cases are remembered, so the instances bound to the camera
    // are the same ones the view and the shutter use.
    val preview = remember { Preview.Builder().build() }
    val imageCapture = remember {
        ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()
    }
    // Keyed on lifecycleOwner, so the camera is bound again if the owner changes.
    DisposableEffect(lifecycleOwner) {
        // The provider future can complete after this effect is disposed. Clearing active makes
        // the late listener skip binding for a screen that has already left.
        var active = true
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener(
            {
                // Without a camera device (emulators, tests) the bind fails; the message is shown
                // instead and the screen stays usable.
                if (active) runCatching {
                    val provider = future.get()
                    cameraProvider.value = provider
                    // unbindAll clears any earlier binding first, so binding again, for example
                    // after a retake, does not stack use cases.
                    provider.unbindAll()
                    provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
                }.onFailure { e ->
                    error.value = "The camera could not be started: ${e.cause?.message ?: e.message ?: e.javaClass.simpleName}"
                }
            },
            ContextCompat.getMainExecutor(context),
        )
        onDispose { active = false }
    }

    Box(Modifier.fillMaxSize()) {
        // The factory runs once per view, and it attaches the preview's output to that view's
        // surface.
        AndroidView(
            factory = { PreviewView(it).also { view -> preview.setSurfaceProvider(view.surfaceProvider) } },
            modifier = Modifier.fillMaxSize(),
        )
        IconButton(
            onClick = onCancel,
            modifier = Modifier.align(Alignment.TopStart).statusBarsPadding().padding(8.dp),
            content = CameraScreenComposables.backIcon,
        )
        // The error overlay also offers a way back, because the shutter cannot produce a photo
        // while the camera is not bound.
        if (error.value.isNotEmpty()) {
            Column(
                Modifier
                    .align(Alignment.Center)
                    .padding(24.dp)
                    .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(12.dp))
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(error.value, color = Color.White, textAlign = TextAlign.Center)
                TextButton(
                    onClick = onCancel,
                    colors = ButtonDefaults.textButtonColors(contentColor = Color.White),
                    content = CameraScreenComposables.errorGoBackText,
                )
            }
        }
        // While a capture is in flight the shutter turns gray.
        val busy = capturing.value
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 32.dp)
                .size(76.dp)
                .border(4.dp, Color.White, CircleShape)
                .padding(8.dp)
                .clip(CircleShape)
                .background(if (busy) Color.Gray else Color.White)
                .testTag("camera-capture")
                .semantics { contentDescription = "Take photo" }
                .clickable(role = Role.Button) {
                    // This guard drops taps while a capture is in flight, so only one capture runs
                    // at a time.
                    if (capturing.value) return@clickable
                    capturing.value = true
                    error.value = ""
                    // Each shot writes to a fresh file from PhotoFiles.newPhotoFile.
                    val target = PhotoFiles.newPhotoFile(context)
                    // The save callback runs on the single-thread executor, not on the main
                    // thread.
                    imageCapture.takePicture(
                        ImageCapture.OutputFileOptions.Builder(target).build(),
                        executor,
                        PhotoSaveCallback(target, capturedPath, capturing, error),
                    )
                },
        )
    }
}

@Composable
private fun Review(path: String, onRetake: () -> Unit, onUse: () -> Unit, onCancel: () -> Unit) {
    // This decodes at the same 1600 px long edge that PhotoFiles uses for upload. It is keyed on
    // path, so a retake decodes the new file.
    val bitmap = remember(path) { PhotoFiles.decodeSampled(File(path), 1600)?.asImageBitmap() }
    Box(Modifier.fillMaxSize()) {
        // A file that cannot be decoded shows a gray panel instead of the image, and the buttons
        // still work.
        if (bitmap != null) {
            Image(
                bitmap = bitmap,
                contentDescription = "Captured photo",
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            Box(Modifier.fillMaxSize().padding(24.dp).background(Color.DarkGray, RoundedCornerShape(12.dp)))
        }
        IconButton(
            onClick = onCancel,
            modifier = Modifier.align(Alignment.TopStart).statusBarsPadding().padding(8.dp),
            content = CameraScreenComposables.cancelIcon,
        )
        Row(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(24.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            // Retake and Use only forward to the callbacks from CameraScreen, which own the file
            // and the state.
            OutlinedButton(
                onClick = onRetake,
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                content = CameraScreenComposables.retakeButton,
            )
            Button(
                onClick = onUse,
                modifier = Modifier.testTag("camera-use"),
                content = CameraScreenComposables.usePhotoButton,
            )
        }
    }
}
