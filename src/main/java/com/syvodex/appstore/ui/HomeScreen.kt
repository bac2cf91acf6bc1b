package com.syvodex.appstore.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The category the Games tab shows. */
const val GAMES_CATEGORY = "Games"

/** Apps tab: the whole catalog, narrowed by a category chip. */
@Composable
fun HomeScreen(onAppClick: (Int) -> Unit, viewModel: AppStoreViewModel) {
    var category by rememberSaveable { mutableStateOf<String?>(null) }
    CatalogScreen(category, onCategoryClick = { category = it }, onAppClick, viewModel)
}

/** Games tab: the catalog's games category. */
@Composable
fun GamesScreen(onAppClick: (Int) -> Unit, viewModel: AppStoreViewModel) {
    CatalogScreen(GAMES_CATEGORY, onCategoryClick = null, onAppClick, viewModel)
}

/**
 * Loads [category] (null for all) on entry; a carousel of the first apps above a grid of all.
 * The category chips show only when [onCategoryClick] is given.
 */
@Composable
private fun CatalogScreen(
    category: String?,
    onCategoryClick: ((String?) -> Unit)?,
    onAppClick: (Int) -> Unit,
    viewModel: AppStoreViewModel,
) {
    val apps by viewModel.apps.collectAsState()
    val categories by viewModel.categories.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.error.collectAsState()

    LaunchedEffect(category) { viewModel.refreshCatalog(category = category) }

    when {
        loading && apps.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
        error != null -> EmptyState("Couldn't load the catalog", error.orEmpty())
        else -> LazyVerticalGrid(
            GridCells.Fixed(2),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (onCategoryClick != null) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Row(Modifier.horizontalScroll(rememberScrollState()), Arrangement.spacedBy(8.dp)) {
                        FilterChip(category == null, { onCategoryClick(null) }, { Text("All") })
                        categories.forEach {
                            FilterChip(category == it.category, { onCategoryClick(it.category) }, { Text(it.category) })
                        }
                    }
                }
            }
            if (apps.isEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }) { EmptyState("Nothing here yet", "No apps in this category.") }
            } else {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Text("Featured", style = MaterialTheme.typography.titleLarge)
                }
                item(span = { GridItemSpan(maxLineSpan) }) {
                    val featured = apps.take(5)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        items(featured.size) { with(CarouselItemContent(featured, onAppClick)) { invoke(it) } }
                    }
                }
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Text(category ?: "All apps", style = MaterialTheme.typography.titleLarge)
                }
                items(apps.size) { with(GridItemContent(apps, onAppClick)) { invoke(it) } }
            }
        }
    }
}
