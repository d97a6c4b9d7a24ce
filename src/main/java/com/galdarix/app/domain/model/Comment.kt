/*
 * One comment on a post, defaulting to zero likes and APPROVED status.
 */
package com.galdarix.app.domain.model

data class Comment(
    val id: String,
    val postId: String,
    val authorName: String,
    val content: String,
    val createdAt: Long,
    val likeCount: Int = 0,
    val status: CommentStatus = CommentStatus.APPROVED
)
