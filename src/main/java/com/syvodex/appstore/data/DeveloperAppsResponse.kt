/*
 * Pairs one developer profile with a list of app summaries.
 */
package com.syvodex.appstore.data

data class DeveloperAppsResponse(
    val developer: DeveloperProfile,
    val apps: List<AppSummary>,
)
