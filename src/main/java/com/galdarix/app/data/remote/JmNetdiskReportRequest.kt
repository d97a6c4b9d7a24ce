package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * 网盘链接失效举报请求体
 */
data class JmNetdiskReportRequest(
    @SerializedName("post_id") val postId: Long,
    @SerializedName("provider") val provider: String,
    @SerializedName("link_index") val linkIndex: Int = 0,
    @SerializedName("extract_code") val extractCode: String? = null,
    @SerializedName("link_token") val linkToken: String? = null,
    @SerializedName("reason") val reason: String = "other",
    @SerializedName("note") val note: String? = null
)
