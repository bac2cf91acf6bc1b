/*
 * Converts an item-based key function into an index-based one.
 */
package com.syvodex.appstore.ui

private class CarouselItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
