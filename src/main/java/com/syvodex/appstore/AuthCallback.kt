package com.syvodex.appstore

/**
 * The code and state that the sign-in redirect brings back into MainActivity.
 */
data class AuthCallback(
    val code: String,
    val state: String,
)
