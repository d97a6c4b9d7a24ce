package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 发送验证码请求体. */
data class JmSendCodeRequest(
    @SerializedName("email") val email: String,
)
