/*
 * Position-to-key adapter that returns key(items[index]) for a list position.
 */
package com.syvodex.appstore.ui

private class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
