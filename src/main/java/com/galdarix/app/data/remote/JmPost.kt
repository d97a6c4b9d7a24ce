package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Some fields have no default, so Gson cannot use a no-arg constructor and skips these defaults.
 * An absent "categories" or "like_count" then arrives as null or 0, whatever the declared type.
 * postcardIds alone is declared nullable.
 */
data class JmPost(
    @SerializedName("id")
    val id: Long,
    @SerializedName("date")
    val date: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("categories")
    val categories: List<JmCategory> = emptyList(),
    @SerializedName("tags")
    val tags: List<JmTag> = emptyList(),
    @SerializedName("cover")
    val cover: String?,
    @SerializedName("netdisk_links")
    val netdiskLinks: List<JmNetdiskLink> = emptyList(),
    @SerializedName("content_text")
    val contentText: String?,
    @SerializedName("content_html")
    val contentHtml: String?,
    @SerializedName("content_raw")
    val contentRaw: String?,
    @SerializedName("postcard_ids")
    val postcardIds: List<Long>?,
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
