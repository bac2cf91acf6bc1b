/*
 * Covers browsing against the default routes: the tabs and catalog, filtering by category, the
 * detail screen with its screenshot viewer, the developer page, load errors, a package deep link,
 * and network failures. Each step waits on text on screen or on a recorded request path rather
 * than on a fixed delay.
 */
package com.syvodex.appstore

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowseTest : AppTestBase() {
    @Test
    fun launcherShowsTabsAndCatalogAndACategoryNarrowsIt() {
        launch()
        // The tab icons are checked straight after setup with no wait, so they have to be present
        // on the first frame.
        listOf("Apps", "Games", "Search", "Library").forEach { compose.onNodeWithContentDescription(it).assertExists() }
        waitForText("Notes")
        waitForText("Space Race")
        click("Games")
        // Waiting for this path shows that the filter went to the server; gone then shows the list
        // was replaced, not just added to.
        awaitRequest("/api/apps?category=Games")
        gone("Notes")
        click("Space Race")
        awaitRequest("/api/apps/2")
        waitForText("About this app")
    }

    @Test
    fun gamesTabShowsTheGamesCategory() {
        launch()
        waitForText("Notes")
        compose.onNodeWithContentDescription("Games").performClick()
        awaitRequest("/api/apps?category=Games")
        gone("Notes")
        waitForText("Space Race")
    }

    @Test
    fun detailShowsTheAppAndItsScreenshotsAndBackGoesBack() {
        launch()
        click("Notes")
        listOf("1.3", "2 KB", "42", "Tools", "Install", "All about Notes", "Data is encrypted in transit", "Email")
            .forEach { waitForText(it) }
        // No image loads here, so the screenshot has no width to tap: its click action is used.
        compose.onNodeWithContentDescription("Screenshot 2").performSemanticsAction(SemanticsActions.OnClick)
        // "2 of 2" shows the viewer opened on the tapped screenshot at index 1, not on the first
        // one.
        compose.onNodeWithContentDescription("Screenshot 2 of 2").assertExists()
        compose.onNodeWithContentDescription("Close").performClick()
        // After Close, the viewer has left composition entirely.
        compose.onNodeWithContentDescription("Screenshot 2 of 2").assertDoesNotExist()
        compose.onNodeWithContentDescription("Back").performClick()
        // "Featured" belongs to the home screen, so back returned there from the detail screen.
        waitForText("Featured")
    }

    @Test
    fun developerPageListsTheDevelopersAppsAndOpensThem() {
        routes["/api/developers/7/apps"] = {
            json("""{"developer":{"id":7,"displayName":"Dev Seven","verified":true},"apps":[${app(1, "Notes", "Tools")},${app(3, "Sketch", "Art")}]}""")
        }
        launch()
        click("Notes")
        click("Dev Seven")
        // Only the developer route serves Sketch, so seeing it proves the developer page loaded.
        waitForText("Sketch")
        click("Notes")
        waitForText("About this app")
        compose.onNodeWithContentDescription("Back").performClick()
        // Back from a detail opened on the developer page returns to that page, not to home.
        waitForText("Sketch")
        // The developer page's back button is its first clickable node.
        compose.onAllNodes(hasClickAction())[0].performClick()
        waitForText("About this app")
    }

    @Test
    fun aDetailThatFailsToLoadShowsTheErrorState() {
        routes["/api/apps/1"] = { MockResponse().setResponseCode(500) }
        launch()
        click("Notes")
        waitForText("Couldn't load this app")
        waitForText("HTTP 500", substring = true)
    }

    @Test
    fun aDeepLinkOpensTheAppByPackage() {
        routes["/api/apps/package/org.test.app2"] = { json(app(2, "Space Race", "Games")) }
        launch(viewIntent("paps://details?id=org.test.app2"))
        awaitRequest("/api/apps/package/org.test.app2")
        waitForText("About this app")
        waitForText("Space Race")
    }

    @Test
    fun anUnreachableServerShowsTheFriendlyText() {
        // This overrides the property that startServer set. The .invalid top-level domain is
        // reserved and never resolves, so the request fails before it reaches any server.
        System.setProperty("store.base.url", "http://store.invalid/")
        launch()
        waitForText("Can't reach Paps App Store right now. Check your connection.")
    }

    @Test
    fun aServerThatDoesNotAnswerShowsTheTimeoutText() {
        // NO_RESPONSE keeps the connection open without ever replying, so the app's own timeout
        // has to fire; the 20 s wait leaves more room than the helpers' 10 s.
        routes["/api/apps"] = { MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE) }
        launch()
        compose.waitUntil(20_000) {
            compose.onAllNodes(hasText("The server took too long to respond.")).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
