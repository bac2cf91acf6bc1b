/*
 * Builds the store's navigation shell: a Scaffold whose top app bar and bottom tab bar appear only
 * on tab routes, wrapped around a NavHost of string routes. One AppStoreViewModel is obtained here
 * and handed to every screen, so state held in it is shared across destinations. Parameterised
 * routes are filled by string interpolation at each navigate call, so those strings must match the
 * route patterns below. Two LaunchedEffects react to inputs from the caller: a deep-link package
 * name opens the package detail route, and an auth callback goes to the view model and is then
 * reported consumed.
 */
package com.syvodex.appstore.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.LibraryBooks
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.flow.first

import com.syvodex.appstore.AuthCallback

/**
 * Tab routes are plain strings, so the current destination's route equals them exactly when a tab
 * is showing.
 */
private const val ROUTE_APPS = "apps"
private const val ROUTE_GAMES = "games"
private const val ROUTE_SEARCH = "search"
private const val ROUTE_LIBRARY = "library"
private const val ROUTE_ACCOUNT = "account"
/**
 * Patterns with a braced argument; the current destination's route reports the pattern itself, for
 * example "detail/{appId}", never the filled-in value.
 */
private const val ROUTE_DETAIL = "detail/{appId}"
private const val ROUTE_DEVELOPER = "developer/{developerId}"
private const val ROUTE_DETAIL_BY_PACKAGE = "detailByPackage/{packageName}"

/**
 * Account is not listed, so reaching it hides both bars even though it is reached from the top
 * bar.
 */
private val tabs = listOf(
    TabItem(ROUTE_APPS, "Apps", Icons.Default.Apps),
    TabItem(ROUTE_GAMES, "Games", Icons.Default.SportsEsports),
    TabItem(ROUTE_SEARCH, "Search", Icons.Default.Search),
    TabItem(ROUTE_LIBRARY, "Library", Icons.Default.LibraryBooks),
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PapsNavHost(
    deepLinkPackageName: String?,
    authCallback: AuthCallback?,
    onAuthCallbackConsumed: () -> Unit,
) {
    val navController = rememberNavController()
    // Obtained outside any NavHost destination, so it is not scoped to a back stack entry and the
    // same instance reaches every screen.
    val viewModel: AppStoreViewModel = viewModel()
    val backStackEntry by navController.currentBackStackEntryAsState()
    // Null before the graph is set, which makes isTabRoute false and hides both bars on that first
    // frame.
    val currentRoute = backStackEntry?.destination?.route
    // On a detail screen the route is "detail/{appId}", which matches no tab, so the bars
    // disappear and the screen's own onBack is the way out.
    val isTabRoute = tabs.any { it.route == currentRoute }

    // Handle deep links — navigate to the app detail page by package name
    LaunchedEffect(deepLinkPackageName) {
        // Keyed on the value, so a repeated identical package name does not navigate again; null
        // or blank values do nothing.
        if (!deepLinkPackageName.isNullOrBlank()) {
            // Waits until the NavHost has set its graph, as it has not yet on a cold start.
            navController.currentBackStackEntryFlow.first()
            // Pushed on top of whatever is current, so back returns to the start tab on a cold
            // start.
            navController.navigate("detailByPackage/$deepLinkPackageName")
        }
    }

    // Handle auth callback — pass it to the view model, then mark it consumed
    LaunchedEffect(authCallback) {
        // Clearing the callback through onAuthCallbackConsumed changes the key to null, which
        // reruns this effect, and this check makes that rerun a no-op.
        if (authCallback != null) {
            viewModel.handleAuthCallback(authCallback.code, authCallback.state)
            // Called only after handleAuthCallback returns, so the callback is not cleared before
            // the view model has received the code and state.
            onAuthCallbackConsumed()
        }
    }

    Scaffold(
        topBar = {
            if (isTabRoute) {
                // The account action uses a plain navigate, so back from Account returns to the
                // tab it was opened from.
                TopAppBar(
                    title = { Text("PAPS App Store") },
                    actions = {
                        IconButton(onClick = { navController.navigate(ROUTE_ACCOUNT) }) {
                            Icon(Icons.Default.AccountCircle, contentDescription = "Account")
                        }
                    },
                )
            }
        },
        bottomBar = {
            if (isTabRoute) {
                NavigationBar {
                    tabs.forEach { tab ->
                        NavigationBarItem(
                            selected = currentRoute == tab.route,
                            onClick = {
                                navController.navigate(tab.route) {
                                    // Pops everything above the start destination while saving the
                                    // popped entries, so the stack stays at start plus one tab.
                                    popUpTo(navController.graph.startDestinationId) { saveState = true }
                                    // Tapping the tab that is already showing does not push a
                                    // second copy of it.
                                    launchSingleTop = true
                                    // Brings back the saved stack of the target tab, so returning
                                    // to a tab restores where the user left it.
                                    restoreState = true
                                }
                            },
                            icon = { Icon(tab.icon, contentDescription = tab.label) },
                        )
                    }
                }
            }
        },
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = ROUTE_APPS,
            modifier = Modifier.padding(innerPadding),
        ) {
            // Every listing screen routes app clicks to the id-based detail route.
            composable(ROUTE_APPS) {
                HomeScreen(onAppClick = { id -> navController.navigate("detail/$id") }, viewModel = viewModel)
            }
            composable(ROUTE_GAMES) {
                GamesScreen(onAppClick = { id -> navController.navigate("detail/$id") }, viewModel = viewModel)
            }
            composable(ROUTE_SEARCH) {
                SearchScreen(onAppClick = { id -> navController.navigate("detail/$id") }, viewModel = viewModel)
            }
            composable(ROUTE_LIBRARY) {
                // Installed apps are known by package name, so they open the package-based detail
                // route instead of the id route.
                LibraryScreen(
                    onAppClick = { id -> navController.navigate("detail/$id") },
                    onInstalledAppClick = { packageName -> navController.navigate("detailByPackage/$packageName") },
                    viewModel = viewModel,
                )
            }
            composable(ROUTE_ACCOUNT) {
                AccountScreen(
                    onAppClick = { id -> navController.navigate("detail/$id") },
                    onUnifiedAppClick = { unifiedId, packageName ->
                        if (!packageName.isNullOrBlank()) {
                            // A non-blank package name wins; for example ("u1", "org.example")
                            // opens detailByPackage/org.example, while ("u1", null) opens
                            // detail/u1.
                            navController.navigate("detailByPackage/$packageName")
                        } else {
                            navController.navigate("detail/$unifiedId")
                        }
                    },
                    viewModel = viewModel,
                )
            }
            composable(
                ROUTE_DETAIL,
                arguments = listOf(navArgument("appId") { type = NavType.StringType }),
            ) { backStack ->
                val appId = requireNotNull(backStack.arguments?.getString("appId"))
                // Both detail routes pass an empty package set and an empty chart list, so nothing
                // from those parameters reaches the screen from here.
                AppDetailScreen(
                    appId = appId,
                    myPackages = emptySet(),
                    topCharts = emptyList(),
                    onOpenDeveloper = { developerId ->
                        navController.navigate("developer/$developerId")
                    },
                    onAppClick = { id -> navController.navigate("detail/$id") },
                    viewModel = viewModel,
                    onBack = { navController.popBackStack() },
                )
            }
            composable(
                ROUTE_DETAIL_BY_PACKAGE,
                arguments = listOf(navArgument("packageName") { type = NavType.StringType }),
            ) { backStack ->
                val pkgName = requireNotNull(backStack.arguments?.getString("packageName"))
                // appId is null here, so the screen has only the package name to look the app up
                // by.
                AppDetailScreen(
                    appId = null,
                    packageName = pkgName,
                    myPackages = emptySet(),
                    topCharts = emptyList(),
                    onOpenDeveloper = { developerId ->
                        navController.navigate("developer/$developerId")
                    },
                    onAppClick = { id -> navController.navigate("detail/$id") },
                    viewModel = viewModel,
                    onBack = { navController.popBackStack() },
                )
            }
            composable(
                ROUTE_DEVELOPER,
                arguments = listOf(navArgument("developerId") { type = NavType.StringType }),
            ) { backStack ->
                val developerId = requireNotNull(backStack.arguments?.getString("developerId"))
                // Developer pages link back into the id-based detail route, so detail and
                // developer screens can stack on each other repeatedly.
                DeveloperScreen(
                    developerId = developerId,
                    viewModel = viewModel,
                    onBack = { navController.popBackStack() },
                    onAppClick = { id -> navController.navigate("detail/$id") },
                )
            }
        }
    }
}
