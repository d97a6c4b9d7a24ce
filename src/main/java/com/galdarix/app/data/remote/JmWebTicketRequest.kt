package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 网页 ticket 请求体：要打开的地址. */
data class JmWebTicketRequest(
    @SerializedName("url") val url: String,
)
