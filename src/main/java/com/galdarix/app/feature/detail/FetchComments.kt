/*
 * Loads page 1 of a post's comments; any failure yields an empty list.
 */
package com.galdarix.app.feature.detail

import com.galdarix.app.domain.model.Comment

internal suspend fun fetchComments(model: NovelDetailViewModel, postId: String): List<Comment> =
    runCatching { model.getComments(postId, 1) }.getOrDefault(emptyList())
