package com.syvodex.appstore.ui

/**
 * Maps every item to null, whatever its value or type.
 */
internal object NullItemKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
