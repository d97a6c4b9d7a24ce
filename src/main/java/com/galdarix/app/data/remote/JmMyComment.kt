/*
 * Maps one comment record from JSON through Gson and pairs it with its post; the title, text, date
 * and status may be null.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class JmMyComment(
    @SerializedName("id") val id: Long,
    @SerializedName("post_id") val postId: Long,
    @SerializedName("post_title") val postTitle: String?,
    @SerializedName("content") val content: String?,
    @SerializedName("date") val date: String?,
    @SerializedName("status") val status: String?
)
