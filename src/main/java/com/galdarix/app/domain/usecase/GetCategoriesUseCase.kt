/*
 * Fetches the category list through the novel repository and returns it to the caller unchanged.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.remote.JmCategory
import com.galdarix.app.data.repository.NovelRepository
import javax.inject.Inject

class GetCategoriesUseCase @Inject constructor(
    private val repo: NovelRepository,
) {
    suspend operator fun invoke(): List<JmCategory> = repo.getCategories()
}
