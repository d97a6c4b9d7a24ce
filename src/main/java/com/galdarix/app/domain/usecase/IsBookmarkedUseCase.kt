/*
 * Reports whether the novel with the given id is bookmarked by asking the bookmark repository
 * directly.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.repository.BookmarkRepository
import javax.inject.Inject

class IsBookmarkedUseCase @Inject constructor(private val repo: BookmarkRepository) {
    suspend operator fun invoke(novelId: String): Boolean = repo.isBookmarked(novelId)
}
