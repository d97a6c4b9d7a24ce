package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * jump_count has no default. An empty links list is the fallback when no links are given.
 */
data class JmJumpResult(
    @SerializedName("jump_count") val jumpCount: Long,
    @SerializedName("links") val links: List<JmJumpLink> = emptyList(),
)
