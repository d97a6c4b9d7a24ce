package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 网盘链接（provider + url + extract_code） */
data class JmNetdiskLink(
    @SerializedName("provider") val provider: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("extract_code") val extractCode: String?,
    @SerializedName("token") val token: String? = null
)
