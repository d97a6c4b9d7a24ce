package com.galdarix.app.feature.detail

/** 返回当前 token。 */
suspend fun NovelDetailViewModel.toggleLikeToken(): String? = auth.token()
