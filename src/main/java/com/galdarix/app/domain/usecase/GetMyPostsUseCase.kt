/*
 * Returns the list from the content repository's getMyPosts call unchanged, as raw remote JmPost
 * objects.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.remote.JmPost
import com.galdarix.app.data.repository.MyContentRepository
import javax.inject.Inject

class GetMyPostsUseCase @Inject constructor(private val repo: MyContentRepository) {
    suspend operator fun invoke(): List<JmPost> = repo.getMyPosts()
}
