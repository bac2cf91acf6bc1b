/*
 * Tests the install flow against an APK with a known SHA-256, served in slow chunks and named in
 * the app detail's checksum. The tests cover download progress and the installer intent, checksum
 * failure, a failed download and Retry, asking for install permission, and the button following
 * the installed version on resume. They also cover Open and the uninstall confirmation. The
 * installed version is faked through Robolectric's package manager, and the screen is paused and
 * resumed to make it check again.
 */
package com.syvodex.appstore

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.provider.Settings
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class InstallTest : AppTestBase() {
    /**
     * 96 * 1024 = 98304 bytes cycling through 0 to 250, so the content is not uniform.
     */
    private val apk = ByteArray(96 * 1024) { (it % 251).toByte() }
    private val apkSha256 = sha256(apk)

    /**
     * Lowercase hex with two characters per byte, giving 64 characters for SHA-256.
     */
    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    @Before
    fun serveApk() {
        // Runs after AppTestBase's @Before, so the /api/apps/1 route here replaces the default
        // one.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        routes["/api/apps/1"] = { json(app(1, "Notes", "Tools", checksum = apkSha256)) }
        // At 16 KiB every 50 ms, 98304 bytes take six chunks, about 300 ms, which is long enough
        // for the "Downloading" text to show.
        routes["/apks/org.test.app1.apk"] = {
            MockResponse().setBody(Buffer().write(apk)).throttleBody(16 * 1024, 50, TimeUnit.MILLISECONDS)
        }
    }

    private fun installOnDevice(versionCode: Int) {
        // Registers the package so that version lookups find it, with versionName "1.$versionCode"
        // as in the detail JSON.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "org.test.app1"
            versionName = "1.$versionCode"
            longVersionCode = versionCode.toLong()
        })
    }

    private fun openNotes() {
        launch()
        click("Notes")
        waitForText("About this app")
    }

    @Test
    fun installDownloadsWithProgressThenStartsTheInstaller() {
        openNotes()
        click("Install")
        waitForText("Downloading", substring = true)
        waitForText("Opening the installer…")
        // The !! fails the test outright if no activity was started.
        val intent = nextStartedIntent()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("com.syvodex.appstore.fileprovider", intent.data!!.authority)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val file = File(app.cacheDir, "apks/org.test.app1.apk")
        // The copy saved in the cache must match the served bytes exactly.
        assertEquals(apkSha256, sha256(file.readBytes()))
        installOnDevice(3)
        // The screen is expected to check the installed version again on resume; version 3 equals
        // the served versionCode 3, so the button becomes Open.
        controller.pause().resume()
        waitForText("Open")
    }

    @Test
    fun aChecksumMismatchFailsAndInstallsNothing() {
        routes["/api/apps/1"] = { json(app(1, "Notes", "Tools", checksum = "0".repeat(64))) }
        openNotes()
        click("Install")
        waitForText("Checksum mismatch", substring = true)
        waitForText("Retry")
        // Null means no installer or any other activity was started after the failure.
        assertNull(nextStartedIntent())
    }

    @Test
    fun aFailedDownloadShowsItsMessageAndRetryTriesAgain() {
        // Removing the route makes the APK path return 404; the handler is kept so it can be put
        // back before Retry.
        val serve = routes.remove("/apks/org.test.app1.apk")!!
        openNotes()
        click("Install")
        waitForText("Download failed: HTTP 404")
        routes["/apks/org.test.app1.apk"] = serve
        click("Retry")
        waitForText("Opening the installer…")
    }

    @Test
    fun withoutInstallPermissionInstallAsksForIt() {
        // Overrides the true set in serveApk, so Install has to send the user to settings instead.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        openNotes()
        click("Install")
        waitForText("Once you've allowed installs from Paps App Store, come back and tap Install again.")
        val intent = nextStartedIntent()!!
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.action)
        // The settings screen is opened for this app's own package.
        assertEquals("package:com.syvodex.appstore", intent.dataString)
    }

    @Test
    fun theButtonFollowsTheInstalledVersionWhenTheScreenResumes() {
        openNotes()
        waitForText("Install")
        // Installed version 2 is below the served 3, giving Update and "You have 1.2 installed".
        installOnDevice(2)
        controller.pause().resume()
        waitForText("Update")
        waitForText("You have 1.2 installed")
        installOnDevice(3)
        controller.pause().resume()
        waitForText("Open")
    }

    @Test
    fun openStartsTheInstalledApp() {
        installOnDevice(3)
        val activity = ComponentName("org.test.app1", "org.test.app1.Main")
        // The activity and its launcher filter together let a launch intent for org.test.app1
        // resolve to this component.
        shadowOf(app.packageManager).addActivityIfNotPresent(activity)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            activity,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
        )
        openNotes()
        click("Open")
        assertEquals(activity, nextStartedIntent()!!.component)
    }

    @Test
    fun uninstallAsksFirstAndCancelDoesNothing() {
        installOnDevice(3)
        openNotes()
        click("Uninstall")
        click("Cancel")
        gone("Uninstall Notes?")
        assertNull(nextStartedIntent())
        click("Uninstall")
        // With the dialog open there are two "Uninstall" nodes; this matcher picks the one inside
        // the dialog.
        compose.onNode(hasText("Uninstall") and hasAnyAncestor(isDialog())).performClick()
        val intent = nextStartedIntent()!!
        assertEquals(Intent.ACTION_DELETE, intent.action)
        assertEquals("package:org.test.app1", intent.dataString)
    }
}
