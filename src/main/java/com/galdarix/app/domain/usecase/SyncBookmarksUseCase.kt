/*
 * Asks the bookmark repository to sync and returns the resulting bookmark list in one suspending
 * call.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.repository.BookmarkRepository
import com.galdarix.app.domain.model.Bookmark
import javax.inject.Inject

class SyncBookmarksUseCase @Inject constructor(
    private val repo: BookmarkRepository,
) {
    suspend operator fun invoke(): List<Bookmark> = repo.syncAndGet()
}
