/*
 * Holds one saved novel entry; author and cover may be null.
 */
package com.galdarix.app.domain.model

data class Bookmark(
    val novelId: String,
    val title: String,
    val author: String?,
    val coverUrl: String?,
    val savedAt: Long
)
