@file:JvmName("HomeViewModelKt")

package com.galdarix.app.feature.home

/** 缓存 5 分钟内视为"新鲜"，不强制回源。 */
internal const val CACHE_FRESH_MS = 5 * 60 * 1000L
