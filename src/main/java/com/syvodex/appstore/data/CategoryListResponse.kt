/*
 * Holds a list of category counts, each pairing a category name with a count.
 */
package com.syvodex.appstore.data

data class CategoryListResponse(
    val categories: List<CategoryCount>,
)
