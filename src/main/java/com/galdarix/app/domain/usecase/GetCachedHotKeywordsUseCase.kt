/*
 * Asks the novel repository for cached hot keywords, passing a limit that defaults to 12 when the
 * caller gives none.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.repository.NovelRepository
import com.galdarix.app.domain.model.HotKeyword
import javax.inject.Inject

class GetCachedHotKeywordsUseCase @Inject constructor(
    private val repository: NovelRepository,
) {
    suspend operator fun invoke(limit: Int = 12): List<HotKeyword> =
        repository.cachedHotKeywords(limit)
}
