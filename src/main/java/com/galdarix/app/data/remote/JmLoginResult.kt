package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 登录 / 注册返回：token 与当前用户. */
data class JmLoginResult(
    @SerializedName("token") val token: String? = null,
    @SerializedName("user") val user: JmUser? = null,
)
