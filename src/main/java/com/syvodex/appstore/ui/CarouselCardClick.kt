/*
 * Card click callback that forwards the tapped app's id to onOpenApp.
 */
package com.syvodex.appstore.ui

import com.syvodex.appstore.data.AppSummary

internal class CarouselCardClick(
    private val onOpenApp: (Int) -> Unit,
    private val app: AppSummary,
) : () -> Unit {
    override fun invoke() {
        onOpenApp(app.id)
    }
}
