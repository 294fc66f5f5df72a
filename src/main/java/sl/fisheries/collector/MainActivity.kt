/*
 * Starts the app's single activity and picks the top-level screen from four pieces of Compose
 * state. Their starting values come from the application container: a stored token, the cached
 * update status and the saved onboarding flag. A coroutine tied to the lifecycle replaces the
 * update status on each resume. A required update outranks onboarding, which outranks the
 * navigation host.
 */
package sl.fisheries.collector

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import sl.fisheries.collector.ui.CollectorNavHost
import sl.fisheries.collector.ui.onboarding.PermissionOnboarding
import sl.fisheries.collector.ui.theme.CollectorTheme
import sl.fisheries.collector.ui.update.UpdateAvailableDialog
import sl.fisheries.collector.ui.update.UpdateRequiredScreen
import sl.fisheries.collector.update.UpdateStatus

/**
 * App entrypoint. Blocks on a required update, shows the permission onboarding once, then hands
 * over to the navigation host, offering an optional update as a dismissible dialog.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // The cast throws ClassCastException unless CollectorApp is the registered application
        // class.
        val container = (application as CollectorApp).container

        setContent {
            CollectorTheme {
                // After this seed, sign-in changes only through the nav host callbacks, not by
                // watching the token store.
                var signedIn by remember { mutableStateOf(container.tokenStore.token != null) }
                // Starting from the cached status lets the first frame block on a required update
                // before any refresh finishes.
                var updateStatus by remember { mutableStateOf(container.updateChecker.cached()) }
                // Held only by remember, so a dismissed dialog comes back after the activity is
                // recreated.
                var updatePrompted by remember { mutableStateOf(false) }
                var onboardingShown by remember { mutableStateOf(container.appPrefs.onboardingShown) }

                // Re-check for updates every time the activity comes back to the foreground.
                val lifecycle = LocalLifecycleOwner.current.lifecycle
                LaunchedEffect(lifecycle) {
                    // The block is cancelled when the activity pauses and restarted on each
                    // resume.
                    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        updateStatus = container.updateChecker.refresh()
                    }
                }

                // Once signed in, refresh the cached reference data.
                LaunchedEffect(signedIn) {
                    // Runs at launch if a token exists and again after each sign-in; signing out
                    // restarts the effect but does nothing.
                    if (signedIn) container.tripRepository.refreshReferenceData()
                }

                // A local val allows the smart casts below, which delegated state properties do
                // not.
                val status = updateStatus
                when {
                    status is UpdateStatus.Required -> {
                        UpdateRequiredScreen(
                            release = status.release,
                        )
                    }

                    !onboardingShown -> {
                        PermissionOnboarding(
                            onDone = {
                                container.appPrefs.onboardingShown = true
                                onboardingShown = true
                            },
                        )
                    }

                    else -> {
                        CollectorNavHost(
                            container = container,
                            signedIn = signedIn,
                            onSignedIn = { signedIn = true },
                            onSignOut = {
                                container.tokenStore.clear()
                                signedIn = false
                            },
                        )
                        (status as? UpdateStatus.Available)?.takeUnless { updatePrompted }?.let {
                            // Once dismissed, later Available results do not reopen it, because
                            // updatePrompted stays true.
                            UpdateAvailableDialog(it.release, onDismiss = { updatePrompted = true })
                        }
                    }
                }
            }
        }
    }
}
