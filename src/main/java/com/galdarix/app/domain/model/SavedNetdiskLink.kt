/*
 * Holds a netdisk link saved from a post; savedAt defaults to the creation time, and lastCheckedAt
 * stays null until set.
 */
package com.galdarix.app.domain.model

data class SavedNetdiskLink(
    val id: String,
    val sourcePostId: String,
    val provider: String,
    val url: String,
    val extractCode: String?,
    val bookTitle: String,
    val author: String?,
    val statusOrdinal: Int,
    val invalid: Boolean = false,
    val replacedBy: String? = null,
    val savedAt: Long = System.currentTimeMillis(),
    val lastCheckedAt: Long? = null,
)
