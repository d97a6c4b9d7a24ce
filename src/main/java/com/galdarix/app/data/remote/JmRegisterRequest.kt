/*
 * Registration body: username and password are required; email, code and display_name default to
 * null when the caller omits them.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class JmRegisterRequest(
    @SerializedName("username")
    val username: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("display_name")
    val displayName: String? = null
)
