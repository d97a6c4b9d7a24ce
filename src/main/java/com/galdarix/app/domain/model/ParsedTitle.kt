/*
 * Book title with an optional author and a NovelStatus.
 */
package com.galdarix.app.domain.model

data class ParsedTitle(
    val bookTitle: String,
    val author: String?,
    val status: NovelStatus
)
