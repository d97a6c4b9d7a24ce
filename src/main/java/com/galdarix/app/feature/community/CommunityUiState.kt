/*
 * Holds one immutable snapshot of the community screen: the selected tab, lists for posts, help
 * messages and comments, a loading flag and optional error text.
 */
package com.galdarix.app.feature.community

import com.galdarix.app.data.remote.JmHelpMessage
import com.galdarix.app.data.remote.JmLatestComment
import com.galdarix.app.data.remote.JmPost

/**
 * Defaults start on the REVIEW tab with empty lists; error stays set until consumeError or the
 * next non-refresh load clears it.
 */
data class CommunityUiState(
    val tab: CommunityTab = CommunityTab.REVIEW,
    val posts: List<JmPost> = emptyList(),
    val helps: List<JmHelpMessage> = emptyList(),
    val comments: List<JmLatestComment> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
)
