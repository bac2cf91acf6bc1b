/*
 * Runs a debounced catalog search and shows recent searches and results in Compose. Each change to
 * the typed query restarts an effect that waits briefly and then calls refreshCatalog on the view
 * model. The apps and loading flows from the view model decide what appears. Search history is a
 * local snapshot of searchHistory(), so each record, remove or clear call on the view model is
 * followed by reassigning history, or the list on screen would go stale. A blank query shows
 * history, or a prompt when history is empty; otherwise the screen shows a spinner, a no-matches
 * message or a two-column grid of AppCard.
 */
package com.syvodex.appstore.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.syvodex.appstore.data.AppSummary
import com.syvodex.appstore.data.Constants
import kotlinx.coroutines.delay

@Composable
fun SearchScreen(viewModel: AppStoreViewModel, onAppClick: (Int) -> Unit) {
    var query by remember { mutableStateOf("") }
    // remember reads searchHistory() only on first composition, so later changes reach the screen
    // only through the explicit reassignments below.
    var history by remember { mutableStateOf(viewModel.searchHistory()) }
    val apps by viewModel.apps.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val focus = remember { FocusRequester() }

    // Debounce typing before querying the catalog.
    LaunchedEffect(query) {
        // A blank query sends no request, so the apps list keeps its last results; the blank-query
        // branch below hides them.
        if (query.isBlank()) return@LaunchedEffect
        // The key changes on every keystroke, which cancels this coroutine during the delay;
        // typing "ma" then "map" within 350 ms sends only "map".
        delay(350)
        viewModel.refreshCatalog(search = query)
    }
    // The Unit key runs this once, on entering the screen, so the field holds focus from the
    // start.
    LaunchedEffect(Unit) { focus.requestFocus() }

    Column(Modifier.fillMaxSize()) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            leadingIcon = { Icon(Icons.Filled.Search, null) },
            placeholder = { Text("Search apps, games, and creators") },
            trailingIcon = {
                if (query.isNotEmpty()) IconButton(onClick = { query = "" }) { Icon(Icons.Filled.Close, "Clear") }
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { viewModel.recordSearch(query); history = viewModel.searchHistory() }),
            singleLine = true,
            shape = RoundedCornerShape(999.dp),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp).focusRequester(focus)
        )
        // The blank check comes first so old results never show under an empty field.
        if (query.isBlank()) {
            if (history.isEmpty()) EmptyState("Search Paps App Store", "Find apps and games by name, developer, or category.")
            else {
                Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp), Arrangement.SpaceBetween, Alignment.Top) {
                    Text("Recent searches", style = MaterialTheme.typography.titleMedium)
                    // History is set to an empty list directly instead of being read back from the
                    // view model.
                    TextButton(onClick = { viewModel.clearSearchHistory(); history = emptyList() }) { Text("Clear history") }
                }
                LazyColumn {
                    items(history) { item ->
                        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            // Tapping an entry only fills the field; the query effect then runs
                            // the search, and nothing is recorded until the user submits or opens
                            // a result.
                            TextButton(onClick = { query = item }, modifier = Modifier.weight(1f)) { Text(item, maxLines = 1) }
                            IconButton(onClick = { viewModel.removeSearch(item); history = viewModel.searchHistory() }) { Icon(Icons.Filled.Close, "Remove $item") }
                        }
                    }
                }
            }
        } else if (loading && apps.isEmpty()) Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
        else if (apps.isEmpty()) EmptyState("No matches", "Nothing found for “$query”.")
        else LazyVerticalGrid(GridCells.Fixed(2), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Opening a result saves the current query to history before navigating with the app's
            // id.
            items(apps) { AppCard(it) { viewModel.recordSearch(query); history = viewModel.searchHistory(); onAppClick(it.id) } }
        }
    }
}

/** The card of one app in a grid: icon, name, and the developer or the category. */
@Composable
fun AppCard(summary: AppSummary, onClick: () -> Unit) {
    ElevatedCard(onClick = onClick) {
        Column(Modifier.padding(12.dp)) {
            // trimEnd keeps one slash between base and path when the icon path starts with '/'; a
            // null icon gives a null model instead of a URL.
            AsyncImage(summary.icon?.let { Constants.BASE_URL.trimEnd('/') + it }, null, Modifier.size(56.dp).clip(RoundedCornerShape(14.dp)))
            Spacer(Modifier.height(10.dp)); Text(summary.name, style = MaterialTheme.typography.titleMedium, maxLines = 1)
            // A null or blank developer falls back to the category.
            Text(summary.developer?.takeIf { it.isNotBlank() } ?: summary.category, style = MaterialTheme.typography.bodyMedium, maxLines = 1, color = MaterialTheme.colorScheme.onSurface.copy(alpha = .6f))
        }
    }
}
