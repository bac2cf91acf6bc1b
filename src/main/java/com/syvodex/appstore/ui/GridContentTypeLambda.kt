/*
 * Converts an item-based content-type function into an index-based one.
 */
package com.syvodex.appstore.ui

private class GridContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
