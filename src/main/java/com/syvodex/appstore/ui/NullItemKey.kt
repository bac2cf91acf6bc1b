/*
 * Function that ignores its argument and always returns null.
 */
package com.syvodex.appstore.ui

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
