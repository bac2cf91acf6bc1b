package com.syvodex.appstore.data

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * OIDC sign-in against Keycloak: authorization code with PKCE (S256) in the browser, then the
 * code is exchanged for tokens at the token endpoint.
 */
class KeycloakAuthManager(
    private val context: Context,
    private val tokenStore: TokenStore,
) {
    /** Constants.Keycloak.ISSUER, unless the system property keycloak.issuer points elsewhere. */
    private val issuer: String
        get() = (System.getProperty("keycloak.issuer") ?: Constants.Keycloak.ISSUER).trimEnd('/')

    /** Opens the login page in a browser; returns null, or a message saying why it could not. */
    fun startLogin(): String? {
        if (!Constants.Keycloak.isConfigured) return "Sign-in is not configured for this build."
        val state = randomToken()
        val verifier = randomToken()
        val challenge = base64Url(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        tokenStore.savePendingLogin(state, verifier)
        val uri = Uri.parse("$issuer/protocol/openid-connect/auth").buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", Constants.Keycloak.CLIENT_ID)
            .appendQueryParameter("redirect_uri", Constants.Keycloak.REDIRECT_URI)
            .appendQueryParameter("scope", Constants.Keycloak.SCOPES)
            .appendQueryParameter("state", state)
            .appendQueryParameter("code_challenge", challenge)
            .appendQueryParameter("code_challenge_method", "S256")
            .build()
        return try {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            null
        } catch (e: ActivityNotFoundException) {
            "No browser found to open the sign-in page."
        }
    }

    /** Checks the redirect's state against the pending login, then exchanges the code. */
    suspend fun completeLogin(code: String, state: String): AuthResult {
        val verifier = tokenStore.pendingVerifier
        if (verifier == null || state != tokenStore.pendingState) {
            return AuthResult.Failed("Sign-in failed: the response does not match this login. Please try again.")
        }
        val form = FormBody.Builder()
            .add("grant_type", "authorization_code")
            .add("code", code)
            .add("redirect_uri", Constants.Keycloak.REDIRECT_URI)
            .add("client_id", Constants.Keycloak.CLIENT_ID)
            .add("code_verifier", verifier)
            .build()
        val request = Request.Builder().url("$issuer/protocol/openid-connect/token").post(form).build()
        return withContext(Dispatchers.IO) {
            try {
                OkHttpClient().newCall(request).execute().use { response ->
                    val json = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
                    if (!response.isSuccessful || !json.has("access_token")) {
                        val reason = json.optString("error_description").ifBlank { json.optString("error") }
                        AuthResult.Failed("Sign-in failed: ${reason.ifBlank { "HTTP ${response.code}" }}")
                    } else {
                        tokenStore.saveTokens(
                            json.getString("access_token"),
                            json.optString("refresh_token").ifBlank { null },
                            json.optString("id_token").ifBlank { null },
                        )
                        AuthResult.Success
                    }
                }
            } catch (e: Exception) {
                AuthResult.Failed("Sign-in failed: ${e.message ?: e.javaClass.simpleName}")
            }
        }
    }

    fun signOut() {
        tokenStore.clear()
    }

    private fun randomToken(): String = base64Url(ByteArray(32).also { SecureRandom().nextBytes(it) })

    private fun base64Url(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}
