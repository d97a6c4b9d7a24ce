/*
 * Adds a bookmark by passing it unchanged to the bookmark repository and suspending until that
 * call returns.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.repository.BookmarkRepository
import com.galdarix.app.domain.model.Bookmark
import javax.inject.Inject

class AddBookmarkUseCase @Inject constructor(private val repo: BookmarkRepository) {
    suspend operator fun invoke(bookmark: Bookmark) { repo.addBookmark(bookmark) }
}
