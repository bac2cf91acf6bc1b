/*
 * Adapts an item-based content-type function to a position lookup by applying contentType to
 * items[index].
 */
package com.syvodex.appstore.ui

internal class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException from the list lookup.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
