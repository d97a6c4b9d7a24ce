package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 登出返回. */
data class JmLogoutResult(
    @SerializedName("ok") val ok: Boolean = false,
)
