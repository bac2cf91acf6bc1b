/*
 * Callback that closes the zoomed screenshot by setting the shared index state to null.
 */
package com.syvodex.appstore.ui

import androidx.compose.runtime.MutableState

private class ClearZoom(
    private val zoomedScreenshotIndex: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        zoomedScreenshotIndex.value = null
    }
}
