/*
 * Immutable value holding one novel's identity, text content, engagement counts and display
 * labels.
 */
package com.galdarix.app.domain.model

/**
 * Callers must pass id, title, author, status, category, summary, coverUrl and updatedAt, which
 * have no defaults; author and coverUrl may be null.
 */
data class Novel(
    val id: String,
    val title: String,
    val author: String?,
    val status: NovelStatus,
    val category: String,
    val tags: List<String> = emptyList(),
    val summary: String,
    val summaryHtml: String = "",
    val contentRaw: String = "",
    val contentStyle: String? = null,
    val postcardIds: List<Long> = emptyList(),
    val coverUrl: String?,
    val netdiskLinks: List<NetdiskLink> = emptyList(),
    val jumpCount: Long = 0,
    val likeCount: Int = 0,
    val liked: Boolean = false,
    val bookmarked: Boolean = false,
    val commentCount: Int = 0,
    val contentType: String? = null,
    val rank: Int = 0,
    val metric: Long = 0,
    val formatTag: String = "TXT",
    val sizeLabel: String = "未知",
    val updatedAt: Long
)
