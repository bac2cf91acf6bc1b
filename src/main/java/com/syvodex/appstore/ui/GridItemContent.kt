/*
 * Renders the grid cell at an index by passing that app and an id-forwarding open action to
 * AppCard. The index must be within items.
 */
package com.syvodex.appstore.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.syvodex.appstore.data.AppSummary

internal class GridItemContent(
    private val items: List<AppSummary>,
    private val onOpenApp: (Int) -> Unit,
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        val app = items[index]
        AppCard(app, AppOpenAction(onOpenApp, app))
    }
}
