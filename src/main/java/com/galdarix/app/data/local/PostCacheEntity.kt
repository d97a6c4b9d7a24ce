package com.galdarix.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 帖子详情缓存。
 */
@Entity(tableName = "post_cache")
data class PostCacheEntity(
    @PrimaryKey val id: String,
    val title: String,
    val author: String?,
    val statusOrdinal: Int,
    val category: String,
    val summary: String,
    val coverUrl: String?,
    val jumpCount: Long = 0,
    val formatTag: String = "TXT",
    val sizeLabel: String = "未知",
    val contentHash: String,
    val updatedAt: Long,
    val cachedAt: Long = System.currentTimeMillis(),
    /// 标签 id 列表（CSV）
    val tagsCsv: String = "",
    /// 帖子类型（可空）
    val contentType: String? = null,
    /// 出现的合集 id 列表（CSV）
    val postcardIdsCsv: String = "",
    /// HTML 摘要
    val summaryHtml: String = "",
    /// 完整正文
    val contentRaw: String = "",
)
