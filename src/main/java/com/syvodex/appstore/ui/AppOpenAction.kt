/*
 * Wraps opening an app as a no-argument callback that passes the app's id to onOpenApp.
 */
package com.syvodex.appstore.ui

import com.syvodex.appstore.data.AppSummary

internal class AppOpenAction(
    private val onOpenApp: (Int) -> Unit,
    private val app: AppSummary,
) : () -> Unit {
    override fun invoke() {
        onOpenApp(app.id)
    }
}
