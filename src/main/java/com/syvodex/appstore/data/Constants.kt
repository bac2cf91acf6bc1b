/*
 * Holds the store base URL and the Keycloak client settings as compile-time constants.
 */
package com.syvodex.appstore.data

object Constants {
    const val BASE_URL: String = "https://store.example/"

    object Keycloak {
        const val ISSUER: String = "https://auth.example/realms/NextCloud"
        const val CLIENT_ID: String = "YOUR_CLIENT_ID"
        const val REDIRECT_URI: String = "paps://auth/callback"
        const val SCOPES: String = "openid profile email offline_access"

        /**
         * Checks only that ISSUER is not blank and ignores CLIENT_ID and the other values.
         */
        val isConfigured: Boolean
            get() = ISSUER.isNotBlank()
    }
}
