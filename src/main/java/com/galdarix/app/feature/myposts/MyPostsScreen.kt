package com.galdarix.app.feature.myposts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.galdarix.app.R
import com.galdarix.app.data.remote.DtoMapper
import com.galdarix.app.data.remote.formatWpDate
import com.galdarix.app.navigation.Route
import com.galdarix.app.ui.components.LoginPrompt
import com.galdarix.app.ui.components.RefreshableBox
import com.galdarix.app.ui.components.StatusBadge
import com.galdarix.app.ui.theme.JimeiTheme

/** 我发表的文章：书名、连载/完结、发布日期，点一篇进详情；未登录提示登录。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MyPostsScreen(navController: NavHostController, viewModel: MyPostsViewModel = hiltViewModel()) {
    val loggedIn by viewModel.loggedIn.collectAsStateWithLifecycle()
    val posts by viewModel.items.collectAsStateWithLifecycle()
    val loading by viewModel.loading.collectAsStateWithLifecycle()
    Scaffold(
        topBar = {
            TopAppBar(
                windowInsets = WindowInsets(0),
                title = { Text("我发表的文章", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(painterResource(R.drawable.ic_arrow_left), contentDescription = "返回")
                    }
                },
            )
        },
    ) { padding ->
        if (loggedIn == false) {
            LoginPrompt("登录后查看我发表的文章", onLogin = { navController.navigate(Route.LOGIN) },
                modifier = Modifier.fillMaxSize().padding(padding))
            return@Scaffold
        }
        RefreshableBox(
            refreshing = loading,
            onRefresh = viewModel::refresh,
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            if (!loading && posts.isEmpty()) {
                Text("暂无文章", color = JimeiTheme.colors.textMuted, modifier = Modifier.align(Alignment.Center))
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(posts, key = { it.id }) { post ->
                    val novel = DtoMapper.jmToNovel(post)
                    val colors = JimeiTheme.colors
                    Card(
                        onClick = { navController.navigate(Route.detail(novel.id)) },
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = colors.surface),
                    ) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(novel.title, color = colors.textPrimary, style = MaterialTheme.typography.titleSmall,
                                    maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false))
                                StatusBadge(status = novel.status, contentType = novel.contentType)
                            }
                            Text(formatWpDate(novel.updatedAt), color = colors.textMuted, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }
        }
    }
}
