package com.galdarix.app.feature.detail

/** 返回当前 token，用于确认是否仍处于登录状态。 */
suspend fun NovelDetailViewModel.toggleLikeStillLoggedIn(): String? = auth.token()
