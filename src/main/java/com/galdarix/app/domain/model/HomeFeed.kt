/*
 * Bundles the feed's novel lists; each section defaults to empty rather than null.
 */
package com.galdarix.app.domain.model

data class HomeFeed(
    val recommended: List<Novel> = emptyList(),
    val editorPicks: List<Novel> = emptyList(),
    val categories: Map<String, List<Novel>> = emptyMap(),
    val banners: List<Novel> = emptyList()
)
