/*
 * Tests search and its history. The first test drives the UI: typing queries the server, the IME
 * action and opening a result record the query, clearing the field shows recent searches, and the
 * rows can be removed or cleared. The second test calls the view model directly to pin down the
 * history rules.
 */
package com.syvodex.appstore

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import com.syvodex.appstore.data.Prefs
import com.syvodex.appstore.ui.AppStoreViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest : AppTestBase() {
    @Test
    fun searchFindsAppsAndKeepsAHistoryThatCanBeEdited() {
        routes["/api/apps?search=note"] = { json("""{"apps":[${app(1, "Notes", "Tools")}]}""") }
        routes["/api/apps?search=space"] = { json("""{"apps":[${app(2, "Space Race", "Games")}]}""") }
        launch()
        compose.onNodeWithContentDescription("Search").performClick()
        waitForText("Search Paps App Store")
        // Typing alone sends the request, with no submit; awaitRequest proves it.
        compose.onNode(hasSetTextAction()).performTextInput("note")
        awaitRequest("/api/apps?search=note")
        gone("Space Race")
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.onNodeWithContentDescription("Clear").performClick()
        waitForText("Recent searches")
        compose.onNode(hasSetTextAction()).performTextInput("space")
        click("Space Race")
        awaitRequest("/api/apps/2")
        // Newest first: "note" was recorded by the IME action, and "space", which was never
        // submitted, is in the history once its result has been opened.
        assertEquals(listOf("space", "note"), Prefs(app).searchHistory())
        compose.onNodeWithContentDescription("Back").performClick()
        // Each history row has a remove control whose description is "Remove" followed by the
        // query.
        compose.onNodeWithContentDescription("Remove space").performClick()
        gone("space")
        waitForText("note")
        click("Clear history")
        waitForText("Search Paps App Store")
    }

    @Test
    fun historyIsNewestFirstWithoutRepeatsOrBlanks() {
        val viewModel = AppStoreViewModel(app)
        // "  " is blank and skipped, and "maps " trims to "maps", which moves to the front instead
        // of repeating, so the list is maps then chess.
        listOf("maps", "chess", "  ", "maps ").forEach(viewModel::recordSearch)
        assertEquals(listOf("maps", "chess"), viewModel.searchHistory())
        viewModel.removeSearch("chess")
        assertEquals(listOf("maps"), viewModel.searchHistory())
        viewModel.clearSearchHistory()
        assertEquals(emptyList<String>(), viewModel.searchHistory())
    }
}
