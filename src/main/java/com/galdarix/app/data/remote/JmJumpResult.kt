package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson builds it through the no-arg constructor: an absent links key
 * gives the empty list.
 */
data class JmJumpResult(
    @SerializedName("jump_count") val jumpCount: Long = 0,
    @SerializedName("links") val links: List<JmJumpLink> = emptyList(),
)
