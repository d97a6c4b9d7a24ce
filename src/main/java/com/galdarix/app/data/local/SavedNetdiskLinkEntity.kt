package com.galdarix.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 已保存的网盘链接记录。
 */
@Entity(tableName = "netdisk_links")
data class SavedNetdiskLinkEntity(
    @PrimaryKey val id: String,
    /// 帖子 id
    val sourcePostId: String,
    /// 网盘 provider
    val provider: String,
    /// 网盘 URL 原文
    val url: String,
    /// 提取码（可空）
    val extractCode: String?,
    /// 保存时的书名
    val bookTitle: String,
    /// 作者（可空）
    val author: String?,
    /// 状态序号
    val statusOrdinal: Int,
    /// 当前是否失效
    val invalid: Boolean = false,
    /// 替代 URL（可空）
    val replacedBy: String? = null,
    /// 保存时刻
    val savedAt: Long = System.currentTimeMillis(),
    /// 上次检查时刻（可空）
    val lastCheckedAt: Long? = null,
)
