/*
 * Builds the body of the personal-items card. Everyone gets a bookmarks row; logged-in users also
 * get notifications above it and my-posts and my-comments rows below it. Each row receives a click
 * handler object built from the shared navigation controller and view model. Dividers are placed
 * so that one separates each pair of neighbouring rows and none appears at the top or bottom edge.
 */
package com.galdarix.app.feature.mine

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import com.galdarix.app.R
import com.galdarix.app.data.repository.AuthState
import com.galdarix.app.domain.model.Bookmark

internal class MineGroupCardContent(
    private val authState: State<AuthState>,
    private val unreadCount: State<Int>,
    private val navController: NavHostController,
    private val viewModel: MineViewModel,
    private val bookmarks: State<List<Bookmark>>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(receiver: ColumnScope) {
        if (authState.value.loggedIn) {
            // The badge is the unread count as text only when it is above zero, so 3 gives "3" and
            // 0 gives null.
            MineRow(
                icon = R.drawable.ic_send,
                label = "消息通知",
                badge = unreadCount.value.takeIf { it > 0 }?.toString(),
                onClick = NotificationsAction(navController, viewModel),
            )
            GroupDivider()
        }
        // The count text reads "3 本" for three bookmarks and is null for an empty list.
        MineRow(
            icon = R.drawable.ic_bookmark,
            label = stringResource(R.string.my_bookmarks),
            count = bookmarks.value.takeIf { it.isNotEmpty() }?.let { "${it.size} 本" },
            onClick = BookmarksAction(navController),
        )
        // Each of these rows is preceded by its own divider, so the bookmarks row gets a divider
        // after it only when more rows follow.
        if (authState.value.loggedIn) {
            GroupDivider()
            MineRow(
                icon = R.drawable.ic_file_text,
                label = "我发表的文章",
                onClick = MyPostsAction(navController),
            )
            GroupDivider()
            MineRow(
                icon = R.drawable.ic_send,
                label = "我回复的评论",
                onClick = MyCommentsAction(navController),
            )
        }
    }
}
