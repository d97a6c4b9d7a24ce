package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 发帖返回结果. */
data class JmCreatePostResult(
    @SerializedName("id") val id: Long,
    @SerializedName("status") val status: String? = null
)
