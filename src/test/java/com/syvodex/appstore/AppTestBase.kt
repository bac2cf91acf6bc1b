/*
 * Base for Robolectric UI tests of the whole app. Before each test, startServer resets static
 * caches, installs default catalog routes, starts a MockWebServer and points system properties at
 * it. Tests then add or replace routes and call launch. The helpers wait up to ten seconds on the
 * compose tree or on recorded requests. After each test, stopServer takes the activity down,
 * drains the main looper, stops the server and clears the properties.
 */
package com.syvodex.appstore

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.test.core.app.ApplicationProvider
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs MainActivity as the app runs it, against a MockWebServer that the store.base.url and
 * keycloak.issuer settings point at. Tests put answers into [routes], by path with or without
 * the query; anything else is a 404.
 */
abstract class AppTestBase {
    /**
     * The rule is empty because Robolectric's controller starts the activity; the rule only finds
     * and acts on nodes in the compose hierarchy that already exists.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    val server = MockWebServer()
    /**
     * Keys are either a full path with its query or a bare path. The dispatcher tries the exact
     * key first.
     */
    val routes = mutableMapOf<String, (RecordedRequest) -> MockResponse>()
    /**
     * The server's dispatcher thread appends to this list while the test thread reads it in
     * awaitRequest, so it needs a list that is safe to read during writes.
     */
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Set only by launch, so stopServer checks isInitialized before tearing anything down; a test
     * that never launches still ends cleanly.
     */
    lateinit var controller: ActivityController<MainActivity>

    @Before
    fun startServer() {
        // Each test has a new Application, but the view model factory keeps the first one it saw.
        AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // FileProvider keeps the paths of the first test's data folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Default routes. JUnit runs this superclass @Before before a subclass's @Before methods,
        // so those can replace any of these entries.
        routes["/api/apps"] = { json("""{"apps":[${app(1, "Notes", "Tools")},${app(2, "Space Race", "Games")}]}""") }
        routes["/api/apps?category=Games"] = { json("""{"apps":[${app(2, "Space Race", "Games")}]}""") }
        routes["/api/categories"] = { json("""{"categories":[{"category":"Games","count":1},{"category":"Tools","count":1}]}""") }
        routes["/api/apps/1"] = { json(app(1, "Notes", "Tools")) }
        routes["/api/apps/2"] = { json(app(2, "Space Race", "Games")) }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                val path = request.path.orEmpty()
                // For example, "/api/apps?category=Games" matches its exact key, while
                // "/api/apps?category=Tools" falls back to "/api/apps" and returns both apps. A
                // null path becomes empty, and anything unmatched gets a 404.
                return (routes[path] ?: routes[path.substringBefore('?')])?.invoke(request) ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        // server.url needs the bound port, so these properties are set only after start(); launch
        // has to come after this setup.
        System.setProperty("store.base.url", server.url("/").toString())
        // The issuer is a realm path on the same server, so auth endpoints such as the token path
        // can be served from routes.
        System.setProperty("keycloak.issuer", server.url("/realms/paps").toString())
    }

    @After
    fun stopServer() {
        // Drives the activity through pause, stop and destroy before the looper is drained and the
        // server shut down.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        // Runs what is still queued, so no dispatcher is left waiting on a message the next test drops.
        shadowOf(Looper.getMainLooper()).idle()
        server.shutdown()
        System.clearProperty("store.base.url")
        System.clearProperty("keycloak.issuer")
    }

    fun json(body: String, code: Int = 200): MockResponse =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)

    /**
     * Builds the detail JSON for one app. The package is org.test.app$id and the download URL is
     * apks/org.test.app$id.apk. The version reads "1.$versionCode", so the default 3 gives "1.3".
     * A null checksum is written as JSON null, and any other value as a quoted string.
     */
    fun app(
        id: Int,
        name: String,
        category: String,
        versionCode: Int = 3,
        checksum: String? = null,
        screenshots: String = """"s/$id-1.png","s/$id-2.png"""",
    ): String = """{"id":$id,"name":"$name","packageName":"org.test.app$id","shortDescription":"$name in short",
        "description":"All about $name","category":"$category","developer":"Dev Seven",
        "developerAccount":{"id":7,"displayName":"Dev Seven","verified":true},"version":"1.$versionCode",
        "versionCode":$versionCode,"sizeBytes":2048,"sizeHuman":"2 KB","icon":null,"downloads":42,
        "updatedAt":"2026-11-01","screenshots":[$screenshots],"verified":true,
        "checksumSha256":${checksum?.let { "\"$it\"" }},"containsAds":false,"dataSafety":{"collects":["Email"],
        "shares":[],"encryptedInTransit":true,"deletionRequestable":true},"downloadUrl":"apks/org.test.app$id.apk"}"""

    /** Starts MainActivity with [intent], by default the launcher's. */
    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)) {
        // setClass aims the intent at MainActivity whatever its action, and setup() runs create,
        // start and resume.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent.setClass(app, MainActivity::class.java)).setup()
    }

    fun viewIntent(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    /**
     * With substring true, part of a node's text is enough, as with "HTTP 500" inside a longer
     * message. waitUntil throws if nothing matches within 10 s.
     */
    fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun click(text: String) {
        waitForText(text)
        // The same text can belong to several nodes, so the first one found is clicked.
        compose.onAllNodesWithText(text)[0].performClick()
    }

    /**
     * Matches the whole recorded path, query included, so "/api/apps" does not satisfy a wait for
     * "/api/apps?category=Games".
     */
    fun awaitRequest(path: String) = compose.waitUntil(10_000) { requests.any { it.path == path } }

    /**
     * Each call pops one recorded intent and returns null when none is left, so an assertNull
     * after it proves that nothing else was started.
     */
    fun nextStartedIntent(): Intent? = shadowOf(app).nextStartedActivity

    fun gone(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()
    }
}
