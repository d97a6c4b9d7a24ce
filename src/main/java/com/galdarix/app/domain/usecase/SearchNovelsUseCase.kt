/*
 * Searches novels for a query and page number, returning the repository's results unchanged as a
 * list.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.repository.NovelRepository
import com.galdarix.app.domain.model.Novel
import javax.inject.Inject

class SearchNovelsUseCase @Inject constructor(
    private val repository: NovelRepository,
) {
    suspend operator fun invoke(query: String, page: Int): List<Novel> =
        repository.search(query, page)
}
