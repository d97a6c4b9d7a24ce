package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * 网盘失效举报响应体
 */
data class JmNetdiskReportResult(
    @SerializedName("ok") val ok: Boolean = false,
    @SerializedName("id") val id: Long = 0,
    @SerializedName("duplicated") val duplicated: Boolean = false,
    @SerializedName("message") val message: String? = null
)
