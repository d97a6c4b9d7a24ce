package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 发帖请求体. */
data class JmCreatePostRequest(
    @SerializedName("title") val title: String,
    @SerializedName("content") val content: String,
    @SerializedName("category") val category: String? = null,
    @SerializedName("netdisk_links") val netdiskLinks: List<JmPublishLink> = emptyList()
)
