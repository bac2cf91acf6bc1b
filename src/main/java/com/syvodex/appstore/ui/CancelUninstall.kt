/*
 * Callback that hides the uninstall confirmation by setting the shared showUninstallConfirm state
 * to false.
 */
package com.syvodex.appstore.ui

import androidx.compose.runtime.MutableState

private class CancelUninstall(
    private val showUninstallConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showUninstallConfirm.value = false
    }
}
