/*
 * Tap callback that stores its fixed screenshot index, such as 2, in the shared zoom state.
 */
package com.syvodex.appstore.ui

import androidx.compose.runtime.MutableState

internal class ZoomScreenshot(
    private val index: Int,
    private val zoomedScreenshotIndex: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        zoomedScreenshotIndex.value = index
    }
}
