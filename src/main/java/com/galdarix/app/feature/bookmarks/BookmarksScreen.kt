package com.galdarix.app.feature.bookmarks

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.galdarix.app.R
import com.galdarix.app.domain.model.Bookmark
import com.galdarix.app.feature.myposts.MineListPage
import com.galdarix.app.navigation.Route
import com.galdarix.app.ui.theme.JimeiTheme

/** 我的收藏：登录后与服务端同步，点一本进详情，可取消收藏。 */
@Composable
internal fun BookmarksScreen(navController: NavHostController, viewModel: BookmarksViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val bookmarks by viewModel.bookmarks.collectAsStateWithLifecycle()
    val loading by viewModel.loading.collectAsStateWithLifecycle()
    val notice by viewModel.notice.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { viewModel.refreshIfNeeded() }
    LaunchedEffect(notice) {
        notice?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.consumeNotice()
        }
    }
    MineListPage(navController, stringResource(R.string.my_bookmarks), loading, viewModel::refresh, bookmarks.isEmpty(), "暂无收藏") {
        items(bookmarks, key = { it.novelId }) { bookmark ->
            BookmarkRow(
                bookmark = bookmark,
                onClick = { navController.navigate(Route.detail(bookmark.novelId)) },
                onRemove = { viewModel.remove(bookmark.novelId) },
            )
        }
    }
}

@Composable
private fun BookmarkRow(bookmark: Bookmark, onClick: () -> Unit, onRemove: () -> Unit) {
    val colors = JimeiTheme.colors
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = colors.surface),
    ) {
        Row(Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(bookmark.title, color = colors.textPrimary, style = MaterialTheme.typography.titleSmall,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(bookmark.author ?: "未知作者", color = colors.textMuted, style = MaterialTheme.typography.bodySmall)
            }
            TextButton(onClick = onRemove) { Text("取消收藏", color = colors.accent) }
        }
    }
}
