/*
 * Wraps the app summaries that an app-list response carries under "apps".
 */
package com.syvodex.appstore.data

data class AppListResponse(
    val apps: List<AppSummary>
)
