package com.syvodex.appstore.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvodex.appstore.data.AppSummary

/** A developer's page: the developer's name and apps. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DeveloperScreen(
    developerId: String,
    viewModel: AppStoreViewModel,
    onBack: () -> Unit,
    onAppClick: (Int) -> Unit,
) {
    val response = viewModel.developerApps.collectAsState()
    val error = viewModel.error.collectAsState().value

    LaunchedEffect(developerId) { viewModel.loadDeveloper(developerId.toInt()) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { DeveloperNameText(response) },
                navigationIcon = { DeveloperBackButton(onBack) },
            )
        },
    ) { padding ->
        val apps = response.value?.apps
        when {
            error != null -> Box(Modifier.padding(padding)) { EmptyState("Couldn't load this developer", error) }
            apps == null -> Box(Modifier.padding(padding).fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
            else -> LazyVerticalGrid(
                GridCells.Fixed(2),
                modifier = Modifier.padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                developerAppItems(apps, onAppClick)
            }
        }
    }
}

/** The card of one of a developer's apps. */
@Composable
fun DeveloperAppCard(app: AppSummary, onClick: () -> Unit) {
    AppCard(app, onClick)
}
