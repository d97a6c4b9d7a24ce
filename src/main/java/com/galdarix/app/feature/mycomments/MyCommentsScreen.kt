package com.galdarix.app.feature.mycomments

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
import com.galdarix.app.navigation.Route
import com.galdarix.app.ui.components.LoginPrompt
import com.galdarix.app.ui.components.RefreshableBox
import com.galdarix.app.ui.components.stripHtmlText
import com.galdarix.app.ui.theme.JimeiTheme

/** 我回复的评论：评论内容、所在帖子、审核状态与日期，点一条进所在帖子；未登录提示登录。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MyCommentsScreen(navController: NavHostController, viewModel: MyCommentsViewModel = hiltViewModel()) {
    val loggedIn by viewModel.loggedIn.collectAsStateWithLifecycle()
    val comments by viewModel.items.collectAsStateWithLifecycle()
    val loading by viewModel.loading.collectAsStateWithLifecycle()
    Scaffold(
        topBar = {
            TopAppBar(
                windowInsets = WindowInsets(0),
                title = { Text("我回复的评论", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(painterResource(R.drawable.ic_arrow_left), contentDescription = "返回")
                    }
                },
            )
        },
    ) { padding ->
        if (loggedIn == false) {
            LoginPrompt("登录后查看我回复的评论", onLogin = { navController.navigate(Route.LOGIN) },
                modifier = Modifier.fillMaxSize().padding(padding))
            return@Scaffold
        }
        RefreshableBox(
            refreshing = loading,
            onRefresh = viewModel::refresh,
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            if (!loading && comments.isEmpty()) {
                Text("暂无评论", color = JimeiTheme.colors.textMuted, modifier = Modifier.align(Alignment.Center))
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(comments, key = { it.id }) { c ->
                    val colors = JimeiTheme.colors
                    Card(
                        onClick = { navController.navigate(Route.detail(c.postId.toString())) },
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = colors.surface),
                    ) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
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
                }
            }
        }
    }
}
