/*
 * Asks whether a novel is bookmarked, treating any failure as not bookmarked.
 */
package com.galdarix.app.feature.detail

internal suspend fun fetchBookmarked(model: NovelDetailViewModel, novelId: String): Boolean =
    runCatching { model.isBookmarked(novelId) }.getOrDefault(false)
