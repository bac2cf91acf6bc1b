/*
 * Draws one screenshot in a lazy row: it maps a row position to a screenshot index, loads that URL
 * with AsyncImage, and on tap stores the index in the shared zoom state.
 */
package com.syvodex.appstore.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

internal class ScreenshotItem(
    private val items: List<Int>,
    private val screenshotUrls: List<String>,
    private val zoomedScreenshotIndex: MutableState<Int?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, position: Int) {
        // items maps row positions to screenshot indices; ScreenshotRow fills it with 0 until
        // size, so position 2 gives index 2.
        val index = items[position]
        val url = screenshotUrls[index]
        // The callback is remembered per index, so recompositions reuse it until the index
        // changes.
        val onClick = remember(index) { ZoomScreenshot(index, zoomedScreenshotIndex) }
        AsyncImage(
            model = url,
            contentDescription = null,
            modifier = Modifier
                .height(320.dp)
                .clip(RoundedCornerShape(14.dp))
                .clickable(onClick = onClick),
        )
    }
}
