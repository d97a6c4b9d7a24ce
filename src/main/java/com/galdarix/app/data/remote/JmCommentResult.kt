package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 发表评论的返回结果. */
data class JmCommentResult(
    @SerializedName("id") val id: Long,
    @SerializedName("status") val status: String?
)
