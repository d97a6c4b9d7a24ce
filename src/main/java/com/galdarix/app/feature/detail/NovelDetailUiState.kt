/*
 * Immutable snapshot the detail screen renders; the view model replaces it only through copy,
 * starting in the loading state with no novel and empty lists.
 */
package com.galdarix.app.feature.detail

import com.galdarix.app.data.remote.JmPost
import com.galdarix.app.domain.model.Comment
import com.galdarix.app.domain.model.Novel

/**
 * liked and likeCount are mirrored into novel after each successful like.
 */
data class NovelDetailUiState(
    val novel: Novel? = null,
    val comments: List<Comment> = emptyList(),
    val related: List<Novel> = emptyList(),
    val isBookmarked: Boolean = false,
    val liked: Boolean = false,
    val likeCount: Int = 0,
    val loggedIn: Boolean = false,
    val loading: Boolean = true,
    val sending: Boolean = false,
    val liking: Boolean = false,
    val error: String? = null,
    val notice: String? = null,
    val postcardBooks: List<JmPost> = emptyList(),
)
