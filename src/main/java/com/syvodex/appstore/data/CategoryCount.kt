/*
 * Pairs a category name with its count, one entry of a category listing.
 */
package com.syvodex.appstore.data

data class CategoryCount(
    val category: String,
    val count: Int,
)
