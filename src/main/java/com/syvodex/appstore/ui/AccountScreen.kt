package com.syvodex.appstore.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Signed out: the sign-in button, the busy state and the sign-in error. Signed in: the profile,
 * the user's downloads and sign-out.
 */
@Composable
fun AccountScreen(
    onAppClick: (Int) -> Unit,
    onUnifiedAppClick: (Int, String?) -> Unit,
    viewModel: AppStoreViewModel,
) {
    val signedIn by viewModel.isSignedIn.collectAsState()
    val profile by viewModel.profile.collectAsState()
    val busy by viewModel.authBusy.collectAsState()
    val authError by viewModel.authError.collectAsState()
    val downloads by viewModel.myDownloads.collectAsState()

    LaunchedEffect(Unit) { viewModel.refreshMyDownloads() }

    Column(Modifier.fillMaxSize().padding(20.dp)) {
        Text("Account", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(16.dp))
        when {
            busy -> Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator()
                Spacer(Modifier.width(12.dp))
                Text("Signing in…")
            }
            !signedIn -> {
                Text("Sign in to see your downloads on every device.")
                Spacer(Modifier.height(12.dp))
                Button(onClick = { viewModel.startLogin() }, modifier = Modifier.fillMaxWidth()) { Text("Sign in") }
            }
            else -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(profile?.displayName.orEmpty(), style = MaterialTheme.typography.titleLarge)
                    if (profile?.verified == true) {
                        Spacer(Modifier.width(8.dp))
                        VerifiedChip()
                    }
                }
                Spacer(Modifier.height(12.dp))
                OutlinedButton(onClick = { viewModel.signOut() }, modifier = Modifier.fillMaxWidth()) { Text("Sign out") }
                Spacer(Modifier.height(16.dp))
                Text("Your downloads", style = MaterialTheme.typography.titleMedium)
                LazyVerticalGrid(
                    GridCells.Fixed(2),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    if (downloads.isEmpty()) item(span = { GridItemSpan(maxLineSpan) }) { Text("No downloads yet.") }
                    items(downloads) { app -> AppCard(app) { onUnifiedAppClick(app.id, app.packageName) } }
                }
            }
        }
        authError?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, color = MaterialTheme.colorScheme.error)
        }
    }
}
