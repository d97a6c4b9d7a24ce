/*
 * Gson-mapped response pairing a post ID with its "bookmarked" flag.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class JmBookmarkResult(
    @SerializedName("bookmarked") val bookmarked: Boolean,
    @SerializedName("post_id") val postId: Long,
)
