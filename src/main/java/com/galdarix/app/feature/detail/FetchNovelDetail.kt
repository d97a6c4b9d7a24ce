/*
 * Loads a novel's details, yielding null when the lookup throws.
 */
package com.galdarix.app.feature.detail

import com.galdarix.app.domain.model.Novel

internal suspend fun fetchNovelDetail(model: NovelDetailViewModel, novelId: String): Novel? =
    runCatching { model.getNovelDetail(novelId) }.getOrNull()
