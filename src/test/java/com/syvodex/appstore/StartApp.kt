/*
 * A single Robolectric test used as a runner against real servers, with no MockWebServer. It picks
 * a launcher or deep-link intent from start.package, waits until the screen settles and prints its
 * texts. It can then tap Install or sign in by following the login URL's redirect, and it draws
 * the decor view into a PNG. Native graphics mode makes that drawing produce real pixels.
 */
package com.syvodex.appstore

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/**
 * The app's host here: starts MainActivity under Robolectric as the launcher (or a deep link) does,
 * against the servers that store.base.url and keycloak.issuer name, prints the texts on screen
 * and saves target/start-app.png. stubs/start-app.sh runs it; the normal test run leaves it out.
 * start.package opens that app's detail; start.action=install then taps Install, and
 * start.action=sign-in signs in with the redirect fed back as a browser would.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // An empty or blank property means a launcher start.
        val pkg = System.getProperty("start.package").orEmpty()
        val intent = if (pkg.isBlank()) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        else Intent(Intent.ACTION_VIEW, Uri.parse("paps://details?id=$pkg"))
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent.setClass(app, MainActivity::class.java)).setup()
        // "Featured" marks the home screen and "About this app" the detail screen.
        show(if (pkg.isBlank()) "Featured" else "About this app")
        when (System.getProperty("start.action").orEmpty()) {
            "install" -> {
                shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
                compose.onAllNodesWithText("Install")[0].performClick()
                show("Opening the installer…")
                val installer = shadowOf(app).nextStartedActivity
                // The downloaded file is looked up by package name, so this check needs
                // start.package to be set.
                val file = File(app.cacheDir, "apks/$pkg.apk")
                val sha = MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
                println("installer intent: $installer\ndownloaded ${file.length()} bytes, SHA-256 $sha")
            }
            "sign-in" -> {
                compose.onNodeWithContentDescription("Account").performClick()
                compose.onAllNodesWithText("Sign in")[0].performClick()
                val login = shadowOf(app).nextStartedActivity.dataString
                val browser = URL(login).openConnection() as HttpURLConnection
                // Redirects are not followed, so the login page's Location header is read rather
                // than fetched; a missing header fails with the HTTP status.
                browser.instanceFollowRedirects = false
                val redirect = browser.getHeaderField("Location") ?: error("no redirect: HTTP ${browser.responseCode}")
                println("browser: $login\nredirected to $redirect")
                // The redirect goes back in as a VIEW intent, the way a browser would hand it
                // over.
                controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(redirect)))
                show("Sign out")
                // Back leaves the account page before the Library tab is opened.
                controller.get().onBackPressedDispatcher.onBackPressed()
                compose.onNodeWithContentDescription("Library").performClick()
                show("PAPS App Store")
            }
        }
        val view = controller.get().window.decorView
        // Uses the decor view's size after layout; createBitmap throws if either side is zero.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder has to exist.
        File("target/start-app.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/start-app.png")
    }

    /** Waits for [text], then until nothing spins, and prints every text on screen. */
    private fun show(text: String) {
        // 30 s waits leave room for slower real servers.
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        compose.waitUntil(30_000) {
            // Nodes with ProgressBarRangeInfo are progress indicators, so this waits until none
            // remain on screen.
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty()
        }
        // The unmerged tree lists every Text node separately instead of folding them into their
        // parents.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("---- on screen after \"$text\":\n" + texts.joinToString("\n"))
    }
}
