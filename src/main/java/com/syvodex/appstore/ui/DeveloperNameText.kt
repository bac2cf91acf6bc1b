package com.syvodex.appstore.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.syvodex.appstore.data.DeveloperAppsResponse

/** Displays the developer name from the screen response, or nothing while it is absent. */
@Composable
fun DeveloperNameText(responseState: State<DeveloperAppsResponse?>) {
    val state = responseState.value
    // A null response, developer or name renders as an empty string.
    Text(text = state?.developer?.displayName.orEmpty())
}
