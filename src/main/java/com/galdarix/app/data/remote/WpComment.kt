package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * WordPress 原生评论 (/wp-json/wp/v2/comments)。
 */
data class WpComment(
    @SerializedName("id") val id: Long,
    @SerializedName("post") val post: Long,
    @SerializedName("author_name") val authorName: String?,
    @SerializedName("content") val content: WpRendered?,
    @SerializedName("date") val date: String?,
    @SerializedName("status") val status: String?
)
