/*
 * Tests sign-in against a token endpoint under the test issuer that returns fixed tokens, and
 * /api/me routes that answer only with bearer "tok" and give 401 otherwise. The tests cover a
 * browser login fed back as a callback intent, a library that is signed out and then signed in
 * through a stored token, and failures from KeycloakAuthManager called directly.
 */
package com.syvodex.appstore

import android.content.pm.PackageInfo
import android.net.Uri
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.syvodex.appstore.data.AuthResult
import com.syvodex.appstore.data.KeycloakAuthManager
import com.syvodex.appstore.data.TokenStore
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTestBase() {
    /**
     * This path sits under the issuer URL that AppTestBase sets in keycloak.issuer.
     */
    private val tokenPath = "/realms/paps/protocol/openid-connect/token"

    @Before
    fun serveAccount() {
        routes[tokenPath] = { json("""{"access_token":"tok","refresh_token":"ref","token_type":"Bearer"}""") }
        routes["/api/me"] = { signedIn(it) { json("""{"id":100,"displayName":"Demo User","verified":true}""") } }
        routes["/api/me/downloads"] = {
            signedIn(it) { json("""{"apps":[${app(1, "Notes", "Tools")},${app(2, "Space Race", "Games")}]}""") }
        }
    }

    /** Answers only requests that carry the bearer token the token endpoint gave out. */
    private fun signedIn(request: RecordedRequest, answer: () -> MockResponse): MockResponse =
        if (request.getHeader("Authorization") == "Bearer tok") answer() else MockResponse().setResponseCode(401)

    @Test
    fun signInThroughTheBrowserShowsTheProfileAndSignOutClearsIt() {
        launch()
        compose.onNodeWithContentDescription("Account").performClick()
        click("Sign in")
        val login = nextStartedIntent()!!.data!!
        // The query is cut off so that only the authorization endpoint's base URL is compared.
        assertEquals(server.url("/realms/paps/protocol/openid-connect/auth").toString(), login.toString().substringBefore('?'))
        // S256 is the PKCE SHA-256 method from RFC 7636.
        assertEquals("S256", login.getQueryParameter("code_challenge_method"))
        assertEquals("paps://auth/callback", login.getQueryParameter("redirect_uri"))
        val state = login.getQueryParameter("state")
        // The state taken from the login URL is sent back encoded, and newIntent hands the
        // callback to the running activity as a browser redirect would.
        controller.newIntent(viewIntent("paps://auth/callback?code=abc&state=${Uri.encode(state)}"))
        waitForText("Demo User")
        waitForText("Space Race")
        val tokenRequest = requests.first { it.path == tokenPath }.body.readUtf8()
        // The token exchange body has to carry the code and a code_verifier form field.
        assertTrue(tokenRequest.contains("code=abc") && tokenRequest.contains("code_verifier="))
        click("Sign out")
        waitForText("Sign in")
        assertTrue(!TokenStore(app).isSignedIn())
    }

    @Test
    fun libraryAsksToSignInThenOpensDownloadsByPackageOrById() {
        launch()
        compose.onNodeWithContentDescription("Library").performClick()
        waitForText("Sign in to see your library")
        // Destroying the activity lets the next launch build a fresh one, which finds the stored
        // access token and counts as signed in.
        controller.destroy()
        TokenStore(app).saveTokens("tok", null, null)
        // Only app1 is installed, so Notes opens through the package route while Space Race opens
        // by id.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "org.test.app1" })
        routes["/api/apps/package/org.test.app1"] = { json(app(1, "Notes", "Tools")) }
        launch()
        compose.onNodeWithContentDescription("Library").performClick()
        click("Notes")
        awaitRequest("/api/apps/package/org.test.app1")
        compose.onNodeWithContentDescription("Back").performClick()
        click("Space Race")
        awaitRequest("/api/apps/2")
    }

    @Test
    fun aLoginIsRefusedOnAStateMismatchATokenErrorOrNoBrowser() = runBlocking {
        val tokens = TokenStore(app)
        val auth = KeycloakAuthManager(app, tokens)
        // A pending login is saved with state s1, so completing it with s2 fails before any token
        // request.
        tokens.savePendingLogin("s1", "verifier")
        assertTrue((auth.completeLogin("abc", "s2") as AuthResult.Failed).message.contains("does not match"))
        // An error body with status 400; its error_description is expected in the failure message.
        routes[tokenPath] = { json("""{"error":"invalid_grant","error_description":"Code expired"}""", 400) }
        assertEquals(AuthResult.Failed("Sign-in failed: Code expired"), auth.completeLogin("abc", "s1"))
        // With checkActivities(true), Robolectric throws when nothing resolves an intent, standing
        // in for a device with no browser, and startLogin returns that message.
        shadowOf(app).checkActivities(true)
        assertEquals("No browser found to open the sign-in page.", auth.startLogin())
    }
}
