/*
 * Gson request body carrying an email, its code and the new password for a reset.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class JmResetPasswordRequest(
    @SerializedName("email") val email: String,
    @SerializedName("code") val code: String,
    @SerializedName("password") val password: String,
)
