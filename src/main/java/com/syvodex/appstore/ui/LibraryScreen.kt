/*
 * Shows the signed-in user's downloads as a two-column grid, reading sign-in state, the download
 * list and a loading flag from the view model's state flows so that each change recomposes the
 * screen. A refresh is asked for once, when the screen enters composition, and its results arrive
 * back through those same flows. The branches are checked in order: signed out comes first, then a
 * spinner only while loading with nothing to show, then the empty state, and otherwise the grid. A
 * tapped card is routed by whether its package is installed on the device at that moment.
 */
package com.syvodex.appstore.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.syvodex.appstore.install.InstalledAppsChecker

/**
 * The signed-in user's downloads. One installed on the device opens by package, others by id.
 */
@Composable
fun LibraryScreen(
    onAppClick: (Int) -> Unit,
    onInstalledAppClick: (String) -> Unit,
    viewModel: AppStoreViewModel,
) {
    val signedIn by viewModel.isSignedIn.collectAsState()
    val downloads by viewModel.myDownloads.collectAsState()
    val loading by viewModel.libraryLoading.collectAsState()
    val context = LocalContext.current

    // A Unit key runs the refresh once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) { viewModel.refreshMyDownloads() }

    when {
        !signedIn -> EmptyState("Sign in to see your library", "Your downloads show here once you sign in from Account.")
        // The spinner shows only when there is nothing to display, so a refresh over a list that
        // already has items keeps the grid on screen instead of blanking it.
        loading && downloads.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
        downloads.isEmpty() -> EmptyState("No downloads yet", "Apps you download from the store show here.")
        else -> LazyVerticalGrid(
            GridCells.Fixed(2),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(downloads) { app ->
                AppCard(app) {
                    // The check happens at tap time, so an app installed or removed after the grid
                    // was drawn still goes the right way. An installed app passes its packageName
                    // to onInstalledAppClick; any other passes its numeric id to onAppClick.
                    if (InstalledAppsChecker.isInstalled(context, app.packageName)) onInstalledAppClick(app.packageName)
                    else onAppClick(app.id)
                }
            }
        }
    }
}
