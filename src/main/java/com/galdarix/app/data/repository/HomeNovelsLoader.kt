/*
 * Loads the first 30 novels for the home feed; request errors reach the caller.
 */
package com.galdarix.app.data.repository

import com.galdarix.app.domain.model.Novel

internal object HomeNovelsLoader {
    suspend fun load(repository: NovelRepository): List<Novel> = repository.fetchNovels(page = 1, perPage = 30)
}
