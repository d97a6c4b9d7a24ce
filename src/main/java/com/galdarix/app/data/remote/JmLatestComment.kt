package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 最新评论列表项（带所属帖子与被回复者）. */
data class JmLatestComment(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("post_id") val postId: Long = 0,
    @SerializedName("post_title") val postTitle: String? = null,
    @SerializedName("post_cover") val postCover: String? = null,
    @SerializedName("author") val author: String? = null,
    @SerializedName("content") val content: String? = null,
    @SerializedName("date") val date: String? = null,
    @SerializedName("created_from") val createdFrom: String? = null,
    @SerializedName("parent_id") val parentId: Long = 0,
    @SerializedName("parent_author") val parentAuthor: String? = null,
)
