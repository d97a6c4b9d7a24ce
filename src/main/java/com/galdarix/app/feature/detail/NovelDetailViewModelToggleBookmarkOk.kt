/*
 * Flips a novel's bookmark state and reports whether the add or remove call succeeded.
 */
package com.galdarix.app.feature.detail

import com.galdarix.app.domain.model.Bookmark
import com.galdarix.app.domain.model.Novel

suspend fun NovelDetailViewModel.toggleBookmarkOk(wasMarked: Boolean, novel: Novel): Boolean =
    runCatching {
        // Any exception from either call gives false; a new bookmark is stamped with the current
        // epoch milliseconds.
        if (wasMarked) removeBookmark(novel.id)
        else addBookmark(Bookmark(novel.id, novel.title, novel.author, novel.coverUrl, System.currentTimeMillis()))
    }.isSuccess
