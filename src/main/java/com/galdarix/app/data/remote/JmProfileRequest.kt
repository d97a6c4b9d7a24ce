package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 修改资料请求体. */
data class JmProfileRequest(
    @SerializedName("display_name") val displayName: String,
)
