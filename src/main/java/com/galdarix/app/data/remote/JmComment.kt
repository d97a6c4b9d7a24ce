package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 评论列表项. */
data class JmComment(
    @SerializedName("id") val id: Long,
    @SerializedName("author_name") val authorName: String?,
    @SerializedName("content") val content: String?,
    @SerializedName("date") val date: String?,
    @SerializedName("avatar") val avatar: String? = null,
    @SerializedName("like_count") val likeCount: Int = 0,
    @SerializedName("created_from") val createdFrom: String? = null
)
