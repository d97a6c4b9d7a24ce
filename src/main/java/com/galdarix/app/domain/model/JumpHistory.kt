/*
 * Records one jump from a post to a book link.
 */
package com.galdarix.app.domain.model

data class JumpHistory(
    val id: String,
    val sourcePostId: String,
    val bookTitle: String,
    val provider: String,
    val linkUrl: String,
    val jumpedAt: Long
)
