/*
 * Gson model of one post JSON object, mapping its keys, including _embedded, onto Kotlin
 * properties.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class WpPost(
    @SerializedName("id") val id: Long,
    @SerializedName("date") val date: String?,
    @SerializedName("link") val link: String?,
    @SerializedName("title") val title: WpRendered,
    @SerializedName("content") val content: WpRendered?,
    @SerializedName("excerpt") val excerpt: WpRendered?,
    @SerializedName("categories") val categories: List<Int> = emptyList(),
    @SerializedName("_embedded") val embedded: WpEmbedded? = null
)
