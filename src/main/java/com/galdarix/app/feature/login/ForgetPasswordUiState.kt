package com.galdarix.app.feature.login

/**
 * codeSent turns true once a reset code went out; done turns true once the password was reset,
 * and the page then goes back to login.
 */
data class ForgetPasswordUiState(
    val loading: Boolean = false,
    val sendingCode: Boolean = false,
    val codeSent: Boolean = false,
    val error: String? = null,
    val done: Boolean = false,
)
