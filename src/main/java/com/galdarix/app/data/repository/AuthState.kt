/*
 * Holds a session token and profile; sign-in status follows the token.
 */
package com.galdarix.app.data.repository

data class AuthState(
    val token: String? = null,
    val displayName: String? = null,
    val avatar: String? = null,
) {
    /**
     * Null, empty or whitespace-only tokens count as logged out.
     */
    val loggedIn: Boolean get() = !token.isNullOrBlank()
}
