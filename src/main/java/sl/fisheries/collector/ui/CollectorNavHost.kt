/*
 * Builds the app's navigation: a Scaffold that shows a four-tab bottom bar only when the user is
 * signed in and on a tab route, wrapping a NavHost that maps each route to its screen. Every view
 * model is made through one factory built from the container and the application context. Data
 * passes between screens in two ways: as the clientRecordId route argument, and, for catch photos,
 * through the previous back stack entry's SavedStateHandle, which CatchPhotoResult reads and then
 * clears. The sign-in and sign-out callbacks run before the navigation that moves the user to Home
 * or Login.
 */
package sl.fisheries.collector.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.ListAlt
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.navArgument
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.launch
import sl.fisheries.collector.AppContainer
import sl.fisheries.collector.ui.auth.AuthViewModel
import sl.fisheries.collector.ui.auth.LoginScreen
import sl.fisheries.collector.ui.camera.CameraScreen
import sl.fisheries.collector.ui.home.HomeScreen
import sl.fisheries.collector.ui.photos.TripPhotosScreen
import sl.fisheries.collector.ui.profile.ProfileScreen
import sl.fisheries.collector.ui.record.RecordTripScreen
import sl.fisheries.collector.ui.record.RecordTripViewModel
import sl.fisheries.collector.ui.records.MyRecordsScreen
import sl.fisheries.collector.ui.sync.SyncScreen
import sl.fisheries.collector.ui.sync.SyncViewModel
import sl.fisheries.collector.ui.theme.FxColor

/** Root navigation: a login flow then the main tab bar shell (Home / Records / Sync / Profile). */
@Composable
fun CollectorNavHost(
    container: AppContainer,
    signedIn: Boolean,
    onSignedIn: () -> Unit,
    onSignOut: () -> Unit,
) {
    // Every navigate and popBackStack call below goes through this remembered controller, so the
    // bar and the NavHost share one back stack.
    val navController = rememberNavController()
    val scope = rememberCoroutineScope()
    // Every viewModel call below passes this factory, so all screens build their view models from
    // the same container.
    val factory = CollectorViewModelFactory(container, LocalContext.current.applicationContext)
    // Reading the back stack entry as state makes this function recompose on each navigation,
    // which updates the bar's visibility and its selected tab.
    val entry = navController.currentBackStackEntryAsState().value
    val currentRoute = entry?.destination?.route
    // Only the four tab routes count as the shell, so detail routes such as camera or trip photos
    // hide the bar. A null route, before any destination is shown, is also outside the shell.
    val inShell = currentRoute in tabs.map { it.route }

    Scaffold(
        bottomBar = {
            if (signedIn && inShell) NavigationBar(containerColor = FxColor.Navy800) {
                tabs.forEach { t ->
                    val selected = entry?.destination?.hierarchy?.any { it.route == t.route } == true
                    NavigationBarItem(
                        selected = selected,
                        onClick = {
                            navController.navigate(t.route) {
                                // Popping to the start destination keeps at most the start entry
                                // plus one tab on the stack. saveState keeps the state of the tab
                                // being left so that restoreState can bring it back when that tab
                                // is chosen again.
                                popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                // Tapping the tab that is already showing reuses the top entry
                                // instead of stacking a duplicate.
                                launchSingleTop = true
                                restoreState = true
                            }
                        },
                        icon = { Icon(t.icon, contentDescription = t.label) },
                        label = { Text(t.label) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Color.White,
                            selectedTextColor = Color.White,
                            indicatorColor = FxColor.Brand600,
                            unselectedIconColor = Color.White.copy(alpha = 0.6f),
                            unselectedTextColor = Color.White.copy(alpha = 0.6f),
                        ),
                    )
                }
            }
        },
    ) { inner ->
        NavHost(
            navController = navController,
            startDestination = if (signedIn) Routes.HOME else Routes.LOGIN,
            modifier = Modifier.padding(inner),
        ) {
            // After sign-in, onSignedIn runs first. Home is then pushed with Login popped
            // inclusively, so Back from Home does not return to the login screen.
            composable(Routes.LOGIN) {
                val authVm = viewModel<AuthViewModel>(factory = factory)
                LoginScreen(authVm) { onSignedIn(); navController.navigate(Routes.HOME) { popUpTo(Routes.LOGIN) { inclusive = true } } }
            }
            composable(Routes.HOME) {
                // Inside a NavHost destination, viewModel() is scoped to that back stack entry, so
                // Home and Sync each hold their own SyncViewModel instance.
                val sync = viewModel<SyncViewModel>(factory = factory)
                HomeScreen(container, sync,
                    onRecordTrip = { navController.navigate(Routes.RECORD_TRIP) },
                    onSeeRecords = { navController.navigate(Routes.RECORDS) })
            }
            composable(Routes.RECORDS) {
                MyRecordsScreen(container,
                    onOpenPhotos = { id -> navController.navigate(Routes.tripPhotos(id)) },
                    onEditRecord = { id -> navController.navigate(Routes.editTrip(id)) })
            }
            // The route template holds the clientRecordId placeholder, which Routes.tripPhotos(id)
            // fills in when navigating here from Records.
            composable(
                Routes.TRIP_PHOTOS,
                arguments = listOf(navArgument("clientRecordId") { type = NavType.StringType }),
            ) { backStack ->
                val id = backStack.arguments?.getString("clientRecordId").orEmpty()
                TripPhotosScreen(
                    container = container,
                    clientRecordId = id,
                    onAddPhoto = { navController.navigate(Routes.camera(id)) },
                    onBack = { navController.popBackStack() },
                )
            }
            composable(
                Routes.CAMERA,
                arguments = listOf(navArgument("clientRecordId") { type = NavType.StringType }),
            ) { backStack ->
                val id = backStack.arguments?.getString("clientRecordId").orEmpty()
                // The attachPhoto call runs in the NavHost's own coroutine scope, not in a scope
                // tied to this camera entry.
                CameraScreen(
                    onPhotoTaken = { file ->
                        scope.launch {
                            // The pop happens only after attachPhoto returns. If it throws, the
                            // camera stays open.
                            runCatching { container.tripRepository.attachPhoto(id, file) }
                                .onSuccess { navController.popBackStack() }
                        }
                    },
                    onCancel = { navController.popBackStack() },
                )
            }
            // Sync is its own tab, so its view model is separate from the ones scoped to Home and
            // Record trip.
            composable(Routes.SYNC) {
                val sync = viewModel<SyncViewModel>(factory = factory)
                SyncScreen(sync)
            }
            composable(Routes.PROFILE) {
                // onSignOut runs before Login is pushed. popUpTo(0) with inclusive is applied to
                // the back stack as part of that same navigation.
                ProfileScreen(container) { onSignOut(); navController.navigate(Routes.LOGIN) { popUpTo(0) { inclusive = true } } }
            }
            // Each trip screen gets its RecordTripViewModel scoped to its own entry, which is the
            // entry the catch camera later writes into.
            composable(Routes.RECORD_TRIP) { backStack ->
                val recordVm = viewModel<RecordTripViewModel>(factory = factory)
                // CatchPhotoResult must receive the same recordVm that the screen uses, or a
                // returned photo would be staged in a view model that is not on screen.
                CatchPhotoResult(backStack, recordVm)
                val sync = viewModel<SyncViewModel>(factory = factory)
                RecordTripScreen(
                    container, recordVm, sync,
                    onBack = { navController.popBackStack() },
                    onTakeCatchPhoto = { navController.navigate(Routes.CATCH_PHOTO_CAMERA) },
                )
            }
            composable(
                Routes.EDIT_TRIP,
                arguments = listOf(navArgument("clientRecordId") { type = NavType.StringType }),
            ) { backStack ->
                val recordVm = viewModel<RecordTripViewModel>(factory = factory)
                // This follows the same photo-return path as Record trip, but with a view model
                // scoped to this edit entry, separate from the one for new trips.
                CatchPhotoResult(backStack, recordVm)
                val sync = viewModel<SyncViewModel>(factory = factory)
                // The id stays nullable here and is passed to editClientRecordId as null when the
                // argument is absent.
                val id = backStack.arguments?.getString("clientRecordId")
                RecordTripScreen(
                    container, recordVm, sync,
                    onBack = { navController.popBackStack() },
                    editClientRecordId = id,
                    onTakeCatchPhoto = { navController.navigate(Routes.CATCH_PHOTO_CAMERA) },
                )
            }
            // Camera for a per-catch photo. The chosen file path is returned to RecordTrip
            // via the previous entry's SavedStateHandle (read by CatchPhotoResult above).
            composable(Routes.CATCH_PHOTO_CAMERA) {
                // The path is written into the previous entry before the pop. It is therefore
                // already in place when Record trip or Edit trip composes again. If there is no
                // previous entry, nothing is stored and the pop still happens.
                CameraScreen(
                    onPhotoTaken = { file ->
                        navController.previousBackStackEntry
                            ?.savedStateHandle
                            ?.set(Routes.CATCH_PHOTO_RESULT, file.absolutePath)
                        navController.popBackStack()
                    },
                    onCancel = { navController.popBackStack() },
                )
            }
        }
    }
}

/**
 * Forwards a catch-photo path returned by the camera into the [RecordTripViewModel] as the active
 * catch's staged photo. The CameraScreen writes [Routes.CATCH_PHOTO_RESULT] into RecordTrip's
 * entry [SavedStateHandle]. The collected flow triggers a recomposition when the value lands, at
 * which point we hand it to the view model and clear it so it isn't re-attached.
 */
@Composable
private fun CatchPhotoResult(entry: NavBackStackEntry, recordVm: RecordTripViewModel) {
    val handle = entry.savedStateHandle
    // The flow starts as null and emits whatever path the camera stores, for example
    // "/data/.../a.jpg". Storing that path makes path non-null and recomposes this function.
    val path by handle.getStateFlow<String?>(Routes.CATCH_PHOTO_RESULT, null).collectAsStateWithLifecycle()
    // Keying the effect on path reruns it on every change. Clearing the value emits null, so the
    // effect runs once more and does nothing. Because null comes in between, the same path
    // returned twice in a row still triggers a second attach.
    LaunchedEffect(path) {
        path?.let {
            recordVm.attachCatchDraftPhoto(it)
            // Clearing after the hand-off keeps a recomposition or a restored entry from attaching
            // the same photo again.
            handle[Routes.CATCH_PHOTO_RESULT] = null
        }
    }
}

/**
 * List order sets the bar's left-to-right order. The routes also decide inShell, so a route
 * missing here never shows the bar.
 */
private val tabs = listOf(
    Tab(Routes.HOME, "Home", Icons.Filled.Home),
    Tab(Routes.RECORDS, "Records", Icons.Filled.ListAlt),
    Tab(Routes.SYNC, "Sync", Icons.Filled.Sync),
    Tab(Routes.PROFILE, "Profile", Icons.Filled.Person),
)

/** One bottom bar tab: its route, label and icon. */
private data class Tab(val route: String, val label: String, val icon: ImageVector)
