/*
 * Room DAO for the local comments on each post. Comments are read oldest first, and a row whose id
 * already exists is replaced.
 */
package com.galdarix.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface LocalCommentDao {
    @Query("SELECT * FROM local_comments WHERE postId = :postId ORDER BY createdAt ASC")
    suspend fun getForPost(postId: String): List<LocalCommentEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: LocalCommentEntity)

    /**
     * Deletes every comment on that post whose text matches exactly, so duplicate comments are
     * removed together.
     */
    @Query("DELETE FROM local_comments WHERE postId = :postId AND content = :content")
    suspend fun deleteByContent(postId: String, content: String)

    @Query("DELETE FROM local_comments")
    suspend fun clearAll()
}
