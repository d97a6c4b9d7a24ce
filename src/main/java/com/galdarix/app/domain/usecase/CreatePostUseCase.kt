/*
 * Submits a new post request through the novel repository and returns its result, or null when the
 * repository returns none.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.remote.JmCreatePostRequest
import com.galdarix.app.data.remote.JmCreatePostResult
import com.galdarix.app.data.repository.NovelRepository
import javax.inject.Inject

class CreatePostUseCase @Inject constructor(private val repo: NovelRepository) {
    suspend operator fun invoke(request: JmCreatePostRequest): JmCreatePostResult? = repo.createPost(request)
}
