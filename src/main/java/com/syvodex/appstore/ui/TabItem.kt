package com.syvodex.appstore.ui

import androidx.compose.ui.graphics.vector.ImageVector

/** One bottom bar tab: its route, its label and its icon. */
data class TabItem(
    val route: String,
    val label: String,
    val icon: ImageVector,
)
