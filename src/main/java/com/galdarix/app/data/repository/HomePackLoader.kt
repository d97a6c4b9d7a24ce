/*
 * Loads up to eight "mrgx"-tagged novels for home banners, returning an empty list if the request
 * fails.
 */
package com.galdarix.app.data.repository

import com.galdarix.app.domain.model.Novel

internal object HomePackLoader {
    suspend fun load(repository: NovelRepository): List<Novel> = runCatching {
        repository.fetchNovels(page = 1, perPage = 8, tag = "mrgx")
    }.getOrDefault(emptyList())
}
