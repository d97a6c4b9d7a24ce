/*
 * Fetches hot keywords through the novel repository with a limit defaulting to 12, the same
 * default the cached variant uses.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.repository.NovelRepository
import com.galdarix.app.domain.model.HotKeyword
import javax.inject.Inject

class GetHotKeywordsUseCase @Inject constructor(
    private val repository: NovelRepository,
) {
    suspend operator fun invoke(limit: Int = 12): List<HotKeyword> =
        repository.getHotKeywords(limit)
}
