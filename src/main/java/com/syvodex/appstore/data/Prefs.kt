package com.syvodex.appstore.data

import android.content.Context
import org.json.JSONArray

/**
 * App settings. The search history is kept newest first, each query once.
 */
class Prefs(context: Context) {
    private val prefs = context.getSharedPreferences("paps_prefs", Context.MODE_PRIVATE)

    fun searchHistory(): List<String> {
        val stored = JSONArray(prefs.getString(KEY_SEARCH_HISTORY, null) ?: "[]")
        return List(stored.length()) { stored.getString(it) }
    }

    /** Moves [query] to the front, so an earlier identical entry is not kept twice. */
    fun addSearchHistoryEntry(query: String) {
        val entry = query.trim()
        saveSearchHistory(listOf(entry) + searchHistory().filter { it != entry })
    }

    fun removeSearchHistoryEntry(query: String) {
        saveSearchHistory(searchHistory().filter { it != query })
    }

    fun clearSearchHistory() {
        prefs.edit().remove(KEY_SEARCH_HISTORY).apply()
    }

    private fun saveSearchHistory(entries: List<String>) {
        prefs.edit().putString(KEY_SEARCH_HISTORY, JSONArray(entries).toString()).apply()
    }

    private companion object {
        const val KEY_SEARCH_HISTORY = "search_history"
    }
}
