/*
 * Loads one page of novels from the novel repository; category and tag default to null, and each
 * is passed through as given.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.repository.NovelRepository
import com.galdarix.app.domain.model.Novel
import javax.inject.Inject

class GetNovelListUseCase @Inject constructor(
    private val repository: NovelRepository,
) {
    suspend operator fun invoke(page: Int, category: String? = null, tag: String? = null): List<Novel> = repository.getNovelList(page, category, tag)
}
