package com.galdarix.app.feature.login

/**
 * One state for both forms of the login page (log in / register). resendIn counts the seconds
 * left before another register code may be requested; loggedIn turns true once a login or
 * registration succeeded, and the page then goes back.
 */
data class LoginUiState(
    val loading: Boolean = false,
    val sendingCode: Boolean = false,
    val resendIn: Int = 0,
    val error: String? = null,
    val loggedIn: Boolean = false,
)
