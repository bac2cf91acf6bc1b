/*
 * Fills a lazy row with one ScreenshotItem per screenshot URL, using no item keys and a null
 * content type for every item.
 */
package com.syvodex.appstore.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

private class ScreenshotRow(
    private val screenshotUrls: List<String>,
    private val zoomedScreenshotIndex: MutableState<Int?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // These are the indices 0 until size, so three URLs give [0, 1, 2] and an empty list adds
        // no items.
        val items = screenshotUrls.indices.toList()
        lazyRow.items(
            count = items.size,
            key = null,
            contentType = ItemContentTypeAt(NullItemKey, items),
            itemContent = ScreenshotItem(items, screenshotUrls, zoomedScreenshotIndex),
        )
    }
}
