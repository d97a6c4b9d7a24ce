package com.galdarix.app.feature.mycomments

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.galdarix.app.feature.myposts.MyListScreen
import com.galdarix.app.ui.components.stripHtmlText
import com.galdarix.app.ui.theme.JimeiTheme

/** 我回复的评论：评论内容、所在帖子、审核状态与日期，点一条进所在帖子；未登录提示登录。 */
@Composable
internal fun MyCommentsScreen(navController: NavHostController, viewModel: MyCommentsViewModel = hiltViewModel()) {
    MyListScreen(navController, viewModel, "我回复的评论", "暂无评论", key = { it.id }, postIdOf = { it.postId.toString() }) { c ->
        val colors = JimeiTheme.colors
        Text(stripHtmlText(c.content.orEmpty()), color = colors.textPrimary, style = MaterialTheme.typography.bodyMedium)
        Text("原帖：${c.postTitle.orEmpty()}", color = colors.textSecondary,
            style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Row {
            Text(c.date.orEmpty().replace('T', ' '), color = colors.textMuted,
                style = MaterialTheme.typography.labelSmall, modifier = Modifier.weight(1f))
            // 与 DtoMapper 一致：只有 approved 算已通过，其余都是待审
            val approved = c.status == "approved"
            Text(if (approved) "已通过" else "审核中",
                color = if (approved) colors.success else colors.accent,
                style = MaterialTheme.typography.labelSmall)
        }
    }
}
