/*
 * Looks up one novel by id through the novel repository, returning null when the repository
 * returns none.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.repository.NovelRepository
import com.galdarix.app.domain.model.Novel
import javax.inject.Inject

class GetNovelDetailUseCase @Inject constructor(
    private val repository: NovelRepository,
) {
    suspend operator fun invoke(id: String): Novel? = repository.getNovelDetail(id)
}
