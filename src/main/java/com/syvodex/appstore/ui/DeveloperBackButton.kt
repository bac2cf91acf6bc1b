/*
 * Shows a back-arrow icon button that runs onBack directly as its click handler.
 */
package com.syvodex.appstore.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Invokes onBack when the back button is clicked. */
@Composable
fun DeveloperBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // A null contentDescription means accessibility services read no label for the icon.
        Icon(Icons.Default.ArrowBack, contentDescription = null)
    }
}
