package com.syvodex.appstore.data

import android.content.Context

/**
 * Keeps the OIDC tokens, and the state and PKCE verifier of a login that is under way, so both
 * survive the trip to the browser and back.
 */
class TokenStore(context: Context) {
    private val prefs = context.getSharedPreferences("paps_tokens", Context.MODE_PRIVATE)

    val accessToken: String?
        get() = prefs.getString(KEY_ACCESS_TOKEN, null)

    val pendingState: String?
        get() = prefs.getString(KEY_PENDING_STATE, null)

    val pendingVerifier: String?
        get() = prefs.getString(KEY_PENDING_VERIFIER, null)

    fun isSignedIn(): Boolean = accessToken != null

    fun savePendingLogin(state: String, verifier: String) {
        prefs.edit().putString(KEY_PENDING_STATE, state).putString(KEY_PENDING_VERIFIER, verifier).apply()
    }

    /** Stores the tokens and drops the pending login they came from. */
    fun saveTokens(accessToken: String, refreshToken: String?, idToken: String?) {
        prefs.edit()
            .putString(KEY_ACCESS_TOKEN, accessToken)
            .putString(KEY_REFRESH_TOKEN, refreshToken)
            .putString(KEY_ID_TOKEN, idToken)
            .remove(KEY_PENDING_STATE)
            .remove(KEY_PENDING_VERIFIER)
            .apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    private companion object {
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_REFRESH_TOKEN = "refresh_token"
        const val KEY_ID_TOKEN = "id_token"
        const val KEY_PENDING_STATE = "pending_state"
        const val KEY_PENDING_VERIFIER = "pending_verifier"
    }
}
