/*
 * Toggles a novel's like, giving the LikeToggle result, or null if the call throws.
 */
package com.galdarix.app.feature.detail

import com.galdarix.app.domain.model.LikeToggle
import com.galdarix.app.domain.model.Novel

suspend fun NovelDetailViewModel.toggleLikeRes(novel: Novel): LikeToggle? =
    runCatching { toggleLike.invoke(novel.id) }.getOrNull()
