/*
 * Loads the stored bookmarks from the bookmark repository and returns the list exactly as the
 * repository gives it.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.repository.BookmarkRepository
import com.galdarix.app.domain.model.Bookmark
import javax.inject.Inject

class GetBookmarksUseCase @Inject constructor(private val repo: BookmarkRepository) {
    suspend operator fun invoke(): List<Bookmark> = repo.getBookmarks()
}
