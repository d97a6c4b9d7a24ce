/*
 * Returns the cached home feed held by the novel repository, or null when the repository returns
 * none.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.repository.NovelRepository
import com.galdarix.app.domain.model.CachedHomeFeed
import javax.inject.Inject

class GetCachedHomeFeedUseCase @Inject constructor(
    private val repository: NovelRepository,
) {
    suspend operator fun invoke(): CachedHomeFeed? = repository.getCachedHomeFeed()
}
