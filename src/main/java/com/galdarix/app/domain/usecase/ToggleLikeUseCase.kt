/*
 * Toggles the like on one post through the novel repository, passing on its nullable result
 * unchanged.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.repository.NovelRepository
import com.galdarix.app.domain.model.LikeToggle
import javax.inject.Inject

class ToggleLikeUseCase @Inject constructor(
    private val repo: NovelRepository,
) {
    suspend operator fun invoke(postId: String): LikeToggle? = repo.toggleLike(postId)
}
