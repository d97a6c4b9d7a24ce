/*
 * Pairs a home feed with the time it was cached.
 */
package com.galdarix.app.domain.model

data class CachedHomeFeed(
    val feed: HomeFeed,
    val cachedAt: Long
)
