/*
 * Keeps bookmarks in a local store and mirrors changes to the remote API whenever a token is
 * available. Every write hits the local store first. Remote calls sit inside runCatching, so
 * failures are swallowed and the local result stands. Syncing pulls the server list into the local
 * store before reading it back.
 */
package com.galdarix.app.data.repository

import com.galdarix.app.data.local.BookmarkDao
import com.galdarix.app.data.local.BookmarkEntity
import com.galdarix.app.data.remote.DtoMapper
import com.galdarix.app.data.remote.JmBookmarkRequest
import com.galdarix.app.data.remote.WordPressApi
import com.galdarix.app.domain.model.Bookmark
import com.galdarix.app.domain.model.Novel
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BookmarkRepository @Inject constructor(
    private val dao: BookmarkDao,
    private val api: WordPressApi,
    private val auth: AuthRepository
) {
    suspend fun getBookmarks(): List<Bookmark> =
        dao.getAll().map { it.toDomain() }

    // Server sync is best-effort; the local list is returned regardless.
    suspend fun syncAndGet(): List<Bookmark> {
        // Any exception stops the rest of the loop silently, and entries upserted before it stay.
        runCatching {
            val token = auth.token() ?: return@runCatching
            val remote = api.jmBookmarks(token).map { DtoMapper.jmToNovel(it) }
            remote.forEach { novel ->
                val existing = dao.getByNovelId(novel.id)
                dao.upsert(BookmarkEntity(
                    novelId  = novel.id,
                    title    = novel.title,
                    author   = novel.author,
                    coverUrl = novel.coverUrl,
                    savedAt  = existing?.savedAt ?: System.currentTimeMillis()
                ))
            }
        }
        return dao.getAll().map { it.toDomain() }
    }

    suspend fun isBookmarked(novelId: String): Boolean = dao.exists(novelId)

    suspend fun addBookmark(bookmark: Bookmark) {
        dao.upsert(bookmark.toEntity())
        runCatching {
            val token = auth.token() ?: return@runCatching
            // The API takes numeric ids, so "42" is sent as 42 while "abc" stays local-only.
            val id = bookmark.novelId.toLongOrNull() ?: return@runCatching
            api.jmAddBookmark(JmBookmarkRequest(id), token)
        }
    }

    suspend fun removeBookmark(novelId: String) {
        // Deleted locally even if the remote call fails, so syncAndGet would restore it from the
        // server.
        dao.delete(novelId)
        runCatching {
            val token = auth.token() ?: return@runCatching
            val id = novelId.toLongOrNull() ?: return@runCatching
            api.jmRemoveBookmark(id, token)
        }
    }

    /**
     * Writes nothing locally, and returns empty with no token or on any failure.
     */
    suspend fun getServerBookmarks(): List<Novel> {
        val token = auth.token() ?: return emptyList()
        return runCatching {
            api.jmBookmarks(token).map { DtoMapper.jmToNovel(it) }
        }.getOrDefault(emptyList())
    }

    private fun BookmarkEntity.toDomain() = Bookmark(
        novelId  = novelId,
        title    = title,
        author   = author,
        coverUrl = coverUrl,
        savedAt  = savedAt
    )

    private fun Bookmark.toEntity() = BookmarkEntity(
        novelId  = novelId,
        title    = title,
        author   = author,
        coverUrl = coverUrl,
        savedAt  = savedAt
    )
}
