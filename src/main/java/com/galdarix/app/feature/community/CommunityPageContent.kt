/*
 * Renders one community pager page, picking its tab from the page index. The class is a composable
 * function value that holds the view model, one list state per list kind, the shared UI state and
 * the navigation controller. invoke wraps the page in a RefreshableBox whose flag comes from the
 * view model's refreshing flow and whose refresh calls load(true). Inside, it shows a spinner or
 * the tab's list, then a back-to-top button bound to that same list state. Tapping an item
 * navigates to the detail route built from its id.
 */
package com.galdarix.app.feature.community

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.galdarix.app.navigation.Route
import com.galdarix.app.ui.components.BackToTopButton
import com.galdarix.app.ui.components.RefreshableBox

// Pager page content: one refreshable list per community tab, plus its back-to-top button.
internal class CommunityPageContent(
    private val viewModel: CommunityViewModel,
    private val helpListState: LazyListState,
    private val commentListState: LazyListState,
    private val postListState: LazyListState,
    private val uiState: State<CommunityUiState>,
    private val navController: NavHostController,
) : @Composable (PagerScope, Int) -> Unit {
    @Composable
    override fun invoke(pagerScope: PagerScope, index: Int) {
        // entries[index] throws if index is outside the tab range; CommunityPageCount supplies
        // entries.size as the page count, so pager indices stay in range.
        val tab = CommunityTab.entries[index]
        RefreshableBox(
            refreshing = viewModel.refreshing.collectAsStateWithLifecycle().value,
            onRefresh = { viewModel.load(true) },
            modifier = Modifier.fillMaxSize(),
        ) {
            // The spinner appears only while loading with all three lists empty, so once any list
            // has data a reload keeps showing lists; for example, loading with 5 posts and no
            // helps gives the HELP tab an empty HelpList, not a spinner.
            if (uiState.value.loading &&
                uiState.value.posts.isEmpty() &&
                uiState.value.helps.isEmpty() &&
                uiState.value.comments.isEmpty()
            ) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else {
                when {
                    tab == CommunityTab.HELP -> {
                        HelpList(items = uiState.value.helps, listState = helpListState)
                    }
                    tab == CommunityTab.COMMENT -> {
                        CommentList(
                            comments = uiState.value.comments,
                            listState = commentListState,
                            onClickPost = { navController.navigate(Route.detail(it.toString())) },
                        )
                    }
                    else -> {
                        // All remaining tabs share the posts list and postListState, with the tab
                        // label as each post's status label.
                        PostList(
                            posts = uiState.value.posts,
                            statusLabel = tab.label,
                            listState = postListState,
                            onClick = { navController.navigate(Route.detail(it.id.toString())) },
                        )
                    }
                }
            }

            when {
                // Each branch must pass the list state used by the list above, otherwise the
                // button would track and scroll another tab's list.
                tab == CommunityTab.HELP -> BackToTopButton(listState = helpListState)
                tab == CommunityTab.COMMENT -> BackToTopButton(listState = commentListState)
                else -> BackToTopButton(listState = postListState)
            }
        }
    }
}
