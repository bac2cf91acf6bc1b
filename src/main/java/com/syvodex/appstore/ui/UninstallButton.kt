/*
 * Composable "Uninstall" text button whose click clears the confirmation flag and requests
 * uninstall of currentApp through UninstallClick.
 */
package com.syvodex.appstore.ui

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.syvodex.appstore.data.AppDetail

private class UninstallButton(
    private val context: Context,
    private val currentApp: AppDetail,
    private val showUninstallConfirm: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A new UninstallClick is built on each composition. It carries the context, the app and
        // the shared flag.
        TextButton(
            onClick = UninstallClick(context, currentApp, showUninstallConfirm),
            content = { Text("Uninstall") },
        )
    }
}
