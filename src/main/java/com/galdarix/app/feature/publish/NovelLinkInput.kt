/*
 * Immutable single link entry for a novel post, provider preset.
 */
package com.galdarix.app.feature.publish

data class NovelLinkInput(
    val provider: String = "夸克",
    val url: String = "",
    val code: String = "",
)
