/*
 * Dismiss callback that sets the shared uninstall confirmation flag to false, the same effect as
 * CancelUninstall.
 */
package com.syvodex.appstore.ui

import androidx.compose.runtime.MutableState

private class DismissUninstallDialog(
    private val showUninstallConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showUninstallConfirm.value = false
    }
}
