package sl.fisheries.collector

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import sl.fisheries.collector.data.AppPrefs
import sl.fisheries.collector.data.local.AppDatabase
import sl.fisheries.collector.data.remote.LoginRequest
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.server.FisheriesServerStub

/**
 * The host side of a run: installs the keystore stand-in, starts the server stand-in on this
 * machine and points the app's API setting at it; the app itself is then started as a phone's
 * launcher starts it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppHost {
    val dispatcher = StandardTestDispatcher()

    /** Effects run on the main dispatcher, as on a phone (the default test dispatcher resumes them on any thread). */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(dispatcher)

    val server = FisheriesServerStub()
    val app: CollectorApp get() = ApplicationProvider.getApplicationContext()
    val container: AppContainer get() = app.container

    @Before
    fun startHost() {
        AndroidKeyStoreStandIn.install()
        AppPrefs(app).apiBaseUrl = server.start()
    }

    @After
    fun stopHost() {
        server.stop()
        // Robolectric gives every test a new application; the app's process-wide singletons go too.
        WorkManagerImpl.getInstance()?.cancelAllWork()
        listOf("sDefaultInstance", "sDelegatedInstance").forEach { name ->
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.run {
            (get(null) as AppDatabase?)?.close()
            set(null, null)
        }
    }

    /** Starts MainActivity from the launcher intent, as the phone's launcher does. */
    fun launch(): ActivityScenario<MainActivity> =
        ActivityScenario.launch<MainActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            .also { scenario = it; idle() }

    private var scenario: ActivityScenario<MainActivity>? = null

    /** Signs in against the server stand-in and keeps the token as the sign-in screen does. */
    fun signIn(email: String = ENUMERATOR, password: String = PASSWORD) = runBlocking {
        container.tokenStore.token = container.api.login(LoginRequest(email, password, "test")).body()!!.token
    }

    /**
     * The phone's network becomes validated, which WorkManager's network constraint asks for; until
     * then queued sync work waits, as it does on a phone behind a network without internet.
     */
    fun networkValidated() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork!!
        val capabilities = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(network, capabilities) }
    }

    /** A signed-in enumerator with the reference data cached, on Home. */
    fun startSignedIn(): ActivityScenario<MainActivity> {
        container.appPrefs.onboardingShown = true
        signIn()
        runBlocking { container.tripRepository.refreshReferenceData() }
        return launch().also { waitFor("Record a fishing trip") }
    }

    /** Opens a tab of the bottom bar. */
    fun openTab(label: String) {
        waitFor(hasText(label) and hasClickAction())
        compose.onNode(hasText(label) and hasClickAction()).performClick()
        idle()
    }

    /** Runs on the resumed activity (the one the launcher started). */
    fun launchedActivity(block: (MainActivity) -> Unit) = scenario!!.onActivity(block)

    /** Waits for the app (network, database, work) until the text shows. */
    fun waitFor(text: String, timeoutMillis: Long = 10_000) = waitFor(hasText(text, substring = true), timeoutMillis)

    fun waitFor(matcher: SemanticsMatcher, timeoutMillis: Long = 10_000) {
        compose.waitUntil(timeoutMillis) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        idle()
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }
}

const val ENUMERATOR = "aminata.kamara@mfmr.gov.sl"
const val PASSWORD = "Tombo2026!"
