package com.galdarix.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 本地评论：用户在本机针对某帖的短评 */
@Entity(tableName = "local_comments")
data class LocalCommentEntity(
    @PrimaryKey val id: String,
    val postId: String,
    val authorName: String,
    val content: String,
    val createdAt: Long = System.currentTimeMillis()
)
