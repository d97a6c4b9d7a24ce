/*
 * Fetches a novel's details and its bookmark flag concurrently, pairing them once both finish.
 */
package com.galdarix.app.feature.detail

import com.galdarix.app.domain.model.Novel
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun loadNovelWithBookmark(
    model: NovelDetailViewModel,
    novelId: String,
): Pair<Novel?, Boolean> = coroutineScope {
    // Both fetchers catch their own failures, so one failing does not cancel the other.
    val nD = async { fetchNovelDetail(model, novelId) }
    val bD = async { fetchBookmarked(model, novelId) }
    nD.await() to bD.await()
}
