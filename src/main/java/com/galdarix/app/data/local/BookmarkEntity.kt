/*
 * Bookmark row keyed by novelId. savedAt defaults to the time the object is built, and getAll
 * sorts by it.
 */
package com.galdarix.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bookmarks")
data class BookmarkEntity(
    @PrimaryKey val novelId: String,
    val title: String,
    val author: String?,
    val coverUrl: String?,
    val savedAt: Long = System.currentTimeMillis()
)
