/*
 * Maps one notification record from JSON through Gson.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Kotlin generates a no-argument constructor and any JSON key
 * that is absent keeps these values.
 */
data class JmNotification(
    @SerializedName("id") val id: String = "",
    @SerializedName("type") val type: String = "comment",
    @SerializedName("text") val text: String = "",
    @SerializedName("post_id") val postId: Long = 0,
    @SerializedName("date") val date: String = "",
    @SerializedName("read") val read: Int = 0
)
