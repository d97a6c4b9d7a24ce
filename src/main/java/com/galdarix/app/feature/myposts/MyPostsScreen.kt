package com.galdarix.app.feature.myposts

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.galdarix.app.data.remote.DtoMapper
import com.galdarix.app.data.remote.formatWpDate
import com.galdarix.app.ui.components.StatusBadge
import com.galdarix.app.ui.theme.JimeiTheme

/** 我发表的文章：书名、连载/完结、发布日期，点一篇进详情；未登录提示登录。 */
@Composable
internal fun MyPostsScreen(navController: NavHostController, viewModel: MyPostsViewModel = hiltViewModel()) {
    MyListScreen(navController, viewModel, "我发表的文章", "暂无文章", key = { it.id }, postIdOf = { it.id.toString() }) { post ->
        val novel = DtoMapper.jmToNovel(post)
        val colors = JimeiTheme.colors
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(novel.title, color = colors.textPrimary, style = MaterialTheme.typography.titleSmall,
                maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false))
            StatusBadge(status = novel.status, contentType = novel.contentType)
        }
        Text(formatWpDate(novel.updatedAt), color = colors.textMuted, style = MaterialTheme.typography.labelSmall)
    }
}
