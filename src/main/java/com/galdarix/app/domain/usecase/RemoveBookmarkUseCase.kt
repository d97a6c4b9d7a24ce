/*
 * Deletes the bookmark for one novel id by delegating to the bookmark repository.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.repository.BookmarkRepository
import javax.inject.Inject

class RemoveBookmarkUseCase @Inject constructor(
    private val repo: BookmarkRepository,
) {
    suspend operator fun invoke(novelId: String) {
        repo.removeBookmark(novelId)
    }
}
