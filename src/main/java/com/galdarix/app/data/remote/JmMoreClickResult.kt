package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 「更多」点击上报结果. */
data class JmMoreClickResult(
    @SerializedName("ok") val ok: Boolean = false,
)
