package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 发表评论请求体. */
data class JmCommentRequest(
    @SerializedName("post_id") val postId: Long,
    @SerializedName("content") val content: String,
    @SerializedName("author_name") val authorName: String? = null,
    @SerializedName("author_email") val authorEmail: String? = null,
    @SerializedName("created_from") val createdFrom: String = "app"
)
