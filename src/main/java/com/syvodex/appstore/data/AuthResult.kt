/*
 * Models an authentication outcome: a single shared Success object, or Failed carrying a message.
 */
package com.syvodex.appstore.data

sealed class AuthResult {
    object Success : AuthResult()
    data class Failed(val message: String) : AuthResult()
}
