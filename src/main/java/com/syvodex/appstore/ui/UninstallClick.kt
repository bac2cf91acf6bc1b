/*
 * Confirm-uninstall callback: it closes the confirmation flag, then asks InstalledAppsChecker to
 * start uninstalling the package of currentApp.
 */
package com.syvodex.appstore.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.syvodex.appstore.data.AppDetail
import com.syvodex.appstore.install.InstalledAppsChecker

internal class UninstallClick(
    private val context: Context,
    private val currentApp: AppDetail,
    private val showUninstallConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared first, so the dialog closes even if the uninstall request throws.
        showUninstallConfirm.value = false
        InstalledAppsChecker.requestUninstall(context, currentApp.packageName)
    }
}
