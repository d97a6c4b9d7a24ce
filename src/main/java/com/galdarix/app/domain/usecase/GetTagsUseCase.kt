/*
 * Fetches the tag list through the novel repository and returns it as raw remote JmTag objects.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.remote.JmTag
import com.galdarix.app.data.repository.NovelRepository
import javax.inject.Inject

class GetTagsUseCase @Inject constructor(
    private val repository: NovelRepository,
) {
    suspend operator fun invoke(): List<JmTag> = repository.getTags()
}
