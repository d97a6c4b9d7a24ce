package com.galdarix.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 跳转历史记录：记录一次外链跳转行为 */
@Entity(tableName = "jump_history")
data class JumpHistoryEntity(
    @PrimaryKey val id: String,
    val sourcePostId: String,
    val bookTitle: String,
    val provider: String,
    val linkUrl: String,
    val jumpedAt: Long = System.currentTimeMillis()
)
