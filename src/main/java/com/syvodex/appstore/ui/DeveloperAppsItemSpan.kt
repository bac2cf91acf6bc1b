/*
 * Adapts a span function that takes an item into the index-based span callback a lazy grid
 * expects, by looking up each index in items and passing the item on.
 */
package com.syvodex.appstore.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.syvodex.appstore.data.AppSummary

/** Returns lazy grid spans for developer apps. */
internal class DeveloperAppsItemSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<AppSummary>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // The index must lie in 0 until items.size, so items must be the same list the grid was
        // given.
        return span(scope, items[index])
    }
}
