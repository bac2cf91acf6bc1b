/*
 * Callback that passes devAccount.id to onOpenDeveloper when clicked, with the profile bound at
 * construction.
 */
package com.syvodex.appstore.ui

import com.syvodex.appstore.data.DeveloperProfile

private class OpenDeveloperClick(
    private val onOpenDeveloper: (Int) -> Unit,
    private val devAccount: DeveloperProfile,
) : () -> Unit {
    override fun invoke() {
        onOpenDeveloper(devAccount.id)
    }
}
