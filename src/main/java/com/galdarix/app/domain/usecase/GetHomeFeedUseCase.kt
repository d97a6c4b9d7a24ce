/*
 * Fetches the home feed through the novel repository; unlike the cached variant, its result type
 * is never null.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.repository.NovelRepository
import com.galdarix.app.domain.model.HomeFeed
import javax.inject.Inject

class GetHomeFeedUseCase @Inject constructor(
    private val repository: NovelRepository,
) {
    suspend operator fun invoke(): HomeFeed = repository.getHomeFeed()
}
