package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson builds it through the no-arg constructor: an absent
 * "categories", "tags" or "netdisk_links" gives the empty list, an absent "like_count" 0.
 */
data class JmPost(
    @SerializedName("id")
    val id: Long = 0,
    @SerializedName("date")
    val date: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("categories")
    val categories: List<JmCategory> = emptyList(),
    @SerializedName("tags")
    val tags: List<JmTag> = emptyList(),
    @SerializedName("cover")
    val cover: String? = null,
    @SerializedName("netdisk_links")
    val netdiskLinks: List<JmNetdiskLink> = emptyList(),
    @SerializedName("content_text")
    val contentText: String? = null,
    @SerializedName("content_html")
    val contentHtml: String? = null,
    @SerializedName("content_raw")
    val contentRaw: String? = null,
    @SerializedName("postcard_ids")
    val postcardIds: List<Long>? = null,
    @SerializedName("like_count")
    val likeCount: Int = 0,
    @SerializedName("comment_count")
    val commentCount: Int = 0,
    @SerializedName("jump_count")
    val jumpCount: Long = 0,
    @SerializedName("liked")
    val liked: Boolean = false,
    @SerializedName("bookmarked")
    val bookmarked: Boolean = false,
    @SerializedName("content_type")
    val contentType: String? = null,
    @SerializedName("content_style")
    val contentStyle: String? = null,
    @SerializedName("rank")
    val rank: Int = 0,
    @SerializedName("metric")
    val metric: Long = 0,
)
