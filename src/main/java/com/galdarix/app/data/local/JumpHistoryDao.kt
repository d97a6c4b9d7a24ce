/*
 * Room DAO for the jump history. It lists records newest first, inserts them, deletes one and caps
 * how many are kept.
 */
package com.galdarix.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface JumpHistoryDao {
    @Query("SELECT * FROM jump_history ORDER BY jumpedAt DESC")
    suspend fun getAll(): List<JumpHistoryEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: JumpHistoryEntity)

    @Query("DELETE FROM jump_history WHERE id = :id")
    suspend fun delete(id: String)

    /**
     * Keeps the keep newest rows by jumpedAt and deletes the rest. With 60 rows and keep 50, the
     * 10 oldest go. With keep 0, every row goes.
     */
    @Query("DELETE FROM jump_history WHERE id NOT IN (SELECT id FROM jump_history ORDER BY jumpedAt DESC LIMIT :keep)")
    suspend fun trim(keep: Int)

    @Query("DELETE FROM jump_history")
    suspend fun clearAll()
}
