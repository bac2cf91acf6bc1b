/*
 * Adds one grid item per developer app; clicking an app's card passes that app's id to onOpenApp.
 */
package com.syvodex.appstore.ui

import androidx.compose.foundation.lazy.grid.LazyGridScope
import com.syvodex.appstore.data.AppSummary

/** Renders cards for developer apps. */
internal fun LazyGridScope.developerAppItems(
    apps: List<AppSummary>,
    onOpenApp: (Int) -> Unit,
) {
    // No key is given here, so grid items are identified by their position rather than by app.
    items(apps.size) { index ->
        val app = apps[index]
        DeveloperAppCard(app) { onOpenApp(app.id) }
    }
}
