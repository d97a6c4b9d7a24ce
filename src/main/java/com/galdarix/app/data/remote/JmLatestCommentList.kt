package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 最新评论分页. */
data class JmLatestCommentList(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("page") val page: Int = 1,
    @SerializedName("per_page") val perPage: Int = 30,
    @SerializedName("items") val items: List<JmLatestComment> = emptyList(),
)
