package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 点赞切换结果. */
data class JmLikeResult(
    @SerializedName("liked") val liked: Boolean = false,
    @SerializedName("like_count") val likeCount: Int = 0,
)
