/*
 * Room DAO for the bookmarks table. It lists bookmarks newest first, looks up one novel, upserts,
 * deletes and checks existence. Every call is a suspend function, run from a coroutine.
 */
package com.galdarix.app.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface BookmarkDao {
    @Query("SELECT * FROM bookmarks ORDER BY savedAt DESC")
    suspend fun getAll(): List<BookmarkEntity>

    @Query("SELECT * FROM bookmarks WHERE novelId = :novelId")
    suspend fun getByNovelId(novelId: String): BookmarkEntity?

    @Upsert
    suspend fun upsert(item: BookmarkEntity)

    @Query("DELETE FROM bookmarks WHERE novelId = :novelId")
    suspend fun delete(novelId: String)

    @Query("DELETE FROM bookmarks")
    suspend fun clearAll()

    /**
     * novelId is the primary key, so the count is 0 or 1, and Room maps that to false or true.
     */
    @Query("SELECT COUNT(*) > 0 FROM bookmarks WHERE novelId = :novelId")
    suspend fun exists(novelId: String): Boolean
}
