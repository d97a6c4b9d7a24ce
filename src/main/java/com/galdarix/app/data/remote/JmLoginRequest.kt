package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 登录请求体. */
data class JmLoginRequest(
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String,
)
