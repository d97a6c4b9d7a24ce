/*
 * Holds the whole publish screen state as one immutable value, so every change means building a
 * new copy. Login, mode, error and submit flags sit beside the form fields for each mode, and all
 * of them exist at once whatever mode is active. Bookmarks, selectedIds and searchQuery hold the
 * bookmark-picking state, and selectedIds is a Set, so no ID appears twice.
 */
package com.galdarix.app.feature.publish

import com.galdarix.app.data.remote.JmCategory
import com.galdarix.app.data.remote.JmPost

/**
 * A fresh instance starts not logged in, in REVIEW mode, with one blank novel link row.
 */
data class PublishUiState(
    val loggedIn: Boolean = false,
    val displayName: String? = null,
    val mode: PublishMode = PublishMode.REVIEW,
    // Common
    val title: String = "",
    val content: String = "",
    val category: String? = "yq",
    val categories: List<JmCategory> = PUBLISH_CATEGORIES,
    val submitting: Boolean = false,
    val error: String? = null,
    val submitted: Boolean = false,
    val bookmarks: List<JmPost> = emptyList(),
    val selectedIds: Set<String> = emptySet(),
    val bookmarksLoading: Boolean = false,
    val searchQuery: String = "",
    val contactType: String = "qq",
    val qq: String = "",
    val email: String = "",
    val bookName: String = "",
    val authorName: String = "",
    val novelType: String = "",
    val updateStatus: String = "unknown",
    val sourceType: String = "",
    val sourceCustom: String = "",
    val helpCategory: String = "novel",
    val helpContent: String = "",
    // Novel fields
    val novelBookName: String = "",        // 小说名
    val novelAuthor: String = "",          // 作者
    val novelStatus: String = "完结",
    val novelLinks: List<NovelLinkInput> = listOf(NovelLinkInput()),
)
