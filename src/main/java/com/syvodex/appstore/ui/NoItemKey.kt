/*
 * Key function that maps every item to null, whatever the input.
 */
package com.syvodex.appstore.ui

private object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
