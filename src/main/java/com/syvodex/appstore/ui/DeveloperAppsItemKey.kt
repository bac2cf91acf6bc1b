package com.syvodex.appstore.ui

import com.syvodex.appstore.data.AppSummary

/** Returns lazy grid keys for developer apps. */
internal class DeveloperAppsItemKey(
    private val key: (Any?) -> Any,
    private val items: List<AppSummary>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Index must be within items; the key lambda receives the AppSummary itself.
        return key(items[index])
    }
}
