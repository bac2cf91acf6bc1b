/*
 * Shows screenshot URLs full screen on a black background in a horizontal pager that Coil fills
 * with images, starting at startIndex. Both the system back action and the close button call
 * onDismiss, and the caller decides whether the viewer stays composed.
 */
package com.syvodex.appstore.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/** Full-screen screenshots, swiped sideways from [startIndex]; Close or back dismisses it. */
@Composable
fun ScreenshotViewer(screenshots: List<String>, startIndex: Int, onDismiss: () -> Unit) {
    // The page count lambda reads screenshots.size, and startIndex is expected to fall from 0 to
    // size - 1.
    val pagerState = rememberPagerState(initialPage = startIndex) { screenshots.size }
    // While the viewer is composed, back is taken here, so it closes only the viewer and not the
    // screen beneath it.
    BackHandler(onBack = onDismiss)
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The content description counts from 1: with two screenshots, page index 1 reads
        // "Screenshot 2 of 2", which is the text the tests look for.
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            AsyncImage(
                model = screenshots[page],
                contentDescription = "Screenshot ${page + 1} of ${screenshots.size}",
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize(),
            )
        }
        // The button is declared after the pager inside the Box, so it is drawn above the images
        // and receives taps in the top-end corner.
        IconButton(onClick = onDismiss, modifier = Modifier.align(Alignment.TopEnd).padding(8.dp)) {
            Icon(Icons.Filled.Close, contentDescription = "Close", tint = Color.White)
        }
    }
}
