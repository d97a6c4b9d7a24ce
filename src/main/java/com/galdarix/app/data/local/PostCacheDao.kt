/*
 * Room DAO for the post cache. Posts are read newest first by updatedAt, and rows are inserted or
 * updated by id.
 */
package com.galdarix.app.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface PostCacheDao {
    @Query("SELECT * FROM post_cache ORDER BY updatedAt DESC")
    suspend fun getAll(): List<PostCacheEntity>

    @Query("SELECT * FROM post_cache WHERE id = :id")
    suspend fun getById(id: String): PostCacheEntity?

    @Upsert
    suspend fun upsertAll(items: List<PostCacheEntity>)

    /**
     * A post whose id already exists is updated in place, and any other post is inserted.
     */
    @Upsert
    suspend fun upsert(item: PostCacheEntity)

    @Query("DELETE FROM post_cache")
    suspend fun clear()
}
