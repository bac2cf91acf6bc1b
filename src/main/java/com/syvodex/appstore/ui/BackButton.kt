/*
 * Back button for a top bar: an icon button showing the filled back arrow that calls the supplied
 * onBack lambda when tapped, with no content description.
 */
package com.syvodex.appstore.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class BackButton(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = onBack,
            content = { Icon(Icons.Filled.ArrowBack, contentDescription = null) },
        )
    }
}
