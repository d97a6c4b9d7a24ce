/*
 * Loads the editor picks for the home feed, turning any failure into an empty list.
 */
package com.galdarix.app.data.repository

import com.galdarix.app.domain.model.Novel

internal object HomePicksLoader {
    suspend fun load(repository: NovelRepository): List<Novel> = runCatching { repository.getEditorPicks() }.getOrDefault(emptyList())
}
