/*
 * Searches one 20-item page through fetchNovels and caches the results; a blank query returns an
 * empty list without a request.
 */
package com.galdarix.app.data.repository

import com.galdarix.app.data.remote.DtoMapper
import com.galdarix.app.domain.model.Novel

internal object SearchNovels {
    suspend fun run(repository: NovelRepository, query: String, page: Int): List<Novel> {
        if (query.isBlank()) return emptyList()
        val result = repository.fetchNovels(page = page, perPage = 20, search = query)
        repository.cacheDao.upsertAll(result.map { DtoMapper.toCache(it) })
        return result
    }
}
