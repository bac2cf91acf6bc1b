/*
 * Install button callback: it starts viewModel.install when the app may already request package
 * installs, and otherwise marks awaitingPermission and asks the user for that permission.
 */
package com.syvodex.appstore.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.syvodex.appstore.data.AppDetail
import com.syvodex.appstore.install.ApkInstaller

private class InstallClick(
    private val context: Context,
    private val viewModel: AppStoreViewModel,
    private val currentApp: AppDetail,
    private val awaitingPermission: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (ApkInstaller.canRequestPackageInstalls(context)) {
            viewModel.install(currentApp)
        } else {
            // The flag is set first, so the pending state is recorded before the permission
            // request is made.
            awaitingPermission.value = true
            ApkInstaller.requestInstallPermission(context)
        }
    }
}
