/*
 * Pairs a liked flag with a like count.
 */
package com.galdarix.app.domain.model

data class LikeToggle(
    val liked: Boolean,
    val likeCount: Int
)
