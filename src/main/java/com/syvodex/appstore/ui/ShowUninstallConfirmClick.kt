/*
 * Uninstall tap callback that only opens the confirmation by setting showUninstallConfirm to true.
 */
package com.syvodex.appstore.ui

import androidx.compose.runtime.MutableState

private class ShowUninstallConfirmClick(
    private val showUninstallConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showUninstallConfirm.value = true
    }
}
