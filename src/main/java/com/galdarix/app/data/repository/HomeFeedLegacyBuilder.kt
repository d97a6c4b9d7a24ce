/*
 * Builds the home feed from three separate requests: the first 30 novels, the editor picks, and
 * eight "mrgx"-tagged items used as banners. getHomeFeed uses it when the aggregated home call
 * gives nothing. The three loads run concurrently and are passed to assembleHomeFeed.
 */
package com.galdarix.app.data.repository

import com.galdarix.app.domain.model.HomeFeed
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal object HomeFeedLegacyBuilder {
    suspend fun build(repository: NovelRepository): HomeFeed = coroutineScope {
        // Kick off all three loads in parallel, then await
        val deferredNovels = async { HomeNovelsLoader.load(repository) }
        val deferredPicks = async { HomePicksLoader.load(repository) }
        val deferredMrgx = async { HomePackLoader.load(repository) }

        // The novels loader has no fallback, so a failure there fails build and cancels the other
        // two loads.
        val novels = deferredNovels.await()
        val picks = deferredPicks.await()
        val mrgx = deferredMrgx.await()

        repository.assembleHomeFeed(
            allNovels = novels,
            editorPicks = picks,
            bannerNovels = mrgx,
        )
    }
}
