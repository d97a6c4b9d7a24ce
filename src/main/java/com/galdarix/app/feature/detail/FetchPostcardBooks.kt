package com.galdarix.app.feature.detail

import com.galdarix.app.data.remote.JmPost
import com.galdarix.app.data.remote.JmPostsByIdsRequest

/** Fetches the posts for [ids]; any failure yields an empty list instead of propagating. */
internal suspend fun fetchPostcardBooks(model: NovelDetailViewModel, ids: List<Long>): List<JmPost> =
    runCatching { model.api.jmPostsByIds(JmPostsByIdsRequest(ids)) }.getOrDefault(emptyList())
