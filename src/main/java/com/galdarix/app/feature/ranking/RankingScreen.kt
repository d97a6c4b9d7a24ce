package com.galdarix.app.feature.ranking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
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
import com.galdarix.app.domain.model.Novel
import com.galdarix.app.navigation.Route
import com.galdarix.app.ui.components.LoadingMoreIndicator
import com.galdarix.app.ui.components.pressClickable
import com.galdarix.app.ui.theme.JimeiTheme
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

/** 排行类型 → 标题与计数的说法。 */
private val RANKING_TYPES = mapOf(
    "download" to ("下载榜" to "下载"),
    "read" to ("阅读榜" to "阅读"),
    "like" to ("点赞榜" to "点赞"),
    "favorite" to ("收藏榜" to "收藏"),
)

/** 周期切换：周榜起步。 */
private val RANKING_PERIODS = listOf("week" to "周榜", "month" to "月榜", "all" to "总榜")

/** 排行榜：周期切换，滚到底加载下一页，点条目进详情。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RankingScreen(navController: NavHostController, type: String, viewModel: RankingViewModel = hiltViewModel()) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val (title, metricLabel) = RANKING_TYPES[type] ?: ("排行榜" to "热度")
    // 只在还没加载完时开始（从详情返回不重载），沿用当前周期
    LaunchedEffect(type) { viewModel.state.value.let { if (it.loading) viewModel.init(type, it.period) } }

    val listState = rememberLazyListState()
    LaunchedEffect(listState) {
        snapshotFlow { listState.layoutInfo.let { it.totalItemsCount > 0 && (it.visibleItemsInfo.lastOrNull()?.index ?: 0) >= it.totalItemsCount - 3 } }
            .distinctUntilChanged()
            .filter { it }
            .collect { viewModel.loadMore() }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(painterResource(R.drawable.ic_arrow_left), contentDescription = "返回")
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                RANKING_PERIODS.forEach { (period, label) ->
                    FilterChip(
                        selected = state.period == period,
                        // 换周期后新榜从头看起
                        onClick = { if (state.period != period) { listState.requestScrollToItem(0); viewModel.load(period) } },
                        label = { Text(label) },
                    )
                }
            }
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                when {
                    state.loading -> CircularProgressIndicator(color = JimeiTheme.colors.accent)
                    state.items.isEmpty() -> Text(state.error ?: "暂无排行数据", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    else -> LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        itemsIndexed(state.items, key = { i, novel -> "$i-${novel.id}" }) { _, novel ->
                            RankingItem(novel, metricLabel) { navController.navigate(Route.detail(novel.id)) }
                        }
                        if (state.loadingMore) item { LoadingMoreIndicator() }
                    }
                }
            }
        }
    }
}

/** 一条排行：名次、书名与作者、计数。 */
@Composable
private fun RankingItem(novel: Novel, metricLabel: String, onClick: () -> Unit) {
    val colors = JimeiTheme.colors
    Card(
        modifier = Modifier.fillMaxWidth().pressClickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // 前三名用强调色
            Text(
                "${novel.rank}",
                modifier = Modifier.width(36.dp),
                color = if (novel.rank in 1..3) colors.accent else colors.textMuted,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(novel.title, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(novel.author ?: "未知作者", color = colors.textMuted, style = MaterialTheme.typography.bodySmall, maxLines = 1)
            }
            Text("$metricLabel ${novel.metric}", color = colors.accent, style = MaterialTheme.typography.labelMedium)
        }
    }
}
