/*
 * Room DAO for the saved netdisk links. It lists them newest first, fetches by id, upserts,
 * deletes and flags a link as invalid.
 */
package com.galdarix.app.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface NetdiskLinkDao {
    @Query("SELECT * FROM netdisk_links ORDER BY savedAt DESC")
    suspend fun getAll(): List<SavedNetdiskLinkEntity>

    @Query("SELECT * FROM netdisk_links WHERE id = :id")
    suspend fun getById(id: String): SavedNetdiskLinkEntity?

    @Upsert
    suspend fun upsert(item: SavedNetdiskLinkEntity)

    @Query("DELETE FROM netdisk_links WHERE id = :id")
    suspend fun delete(id: String)

    /**
     * strftime('%s','now') gives Unix seconds, and multiplying by 1000 puts lastCheckedAt in
     * milliseconds. Calling with no replacedBy writes NULL, which clears any earlier replacement.
     */
    @Query("UPDATE netdisk_links SET invalid = 1, replacedBy = :replacedBy, lastCheckedAt = strftime('%s','now') * 1000 WHERE id = :id")
    suspend fun markInvalid(id: String, replacedBy: String? = null)
}
