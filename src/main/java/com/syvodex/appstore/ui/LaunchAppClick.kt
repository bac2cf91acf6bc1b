/*
 * Callback that starts the installed app by passing the shown app's package name to
 * InstalledAppsChecker.launch with the given context.
 */
package com.syvodex.appstore.ui

import android.content.Context
import com.syvodex.appstore.data.AppDetail
import com.syvodex.appstore.install.InstalledAppsChecker

private class LaunchAppClick(
    private val context: Context,
    private val currentApp: AppDetail,
) : () -> Unit {
    override fun invoke() {
        InstalledAppsChecker.launch(context, currentApp.packageName)
    }
}
