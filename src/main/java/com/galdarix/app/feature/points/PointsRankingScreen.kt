package com.galdarix.app.feature.points

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.galdarix.app.R
import com.galdarix.app.ui.components.RefreshableBox
import com.galdarix.app.ui.theme.JimeiTheme

/** 积分排行页：下拉刷新，顶部是自己的名次。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PointsRankingScreen(navController: NavHostController, viewModel: PointsRankingViewModel = hiltViewModel()) {
    val state = viewModel.state.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { viewModel.init() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("积分排行") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(painterResource(R.drawable.ic_arrow_left), contentDescription = "返回")
                    }
                },
            )
        },
    ) { padding ->
        RefreshableBox(
            refreshing = state.value.refreshing,
            onRefresh = { viewModel.refresh() },
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            if (state.value.loading) {
                CircularProgressIndicator(Modifier.align(Alignment.Center), color = JimeiTheme.colors.accent)
            } else {
                PointsRankingRefreshContent(state)
            }
        }
    }
}

/** 自己的名次横幅。 */
@Composable
internal fun MyRankBanner(me: Int) {
    Text(
        "我的排名：第 $me 名",
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(JimeiTheme.colors.accentSoft)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        color = JimeiTheme.colors.accent,
        fontWeight = FontWeight.Bold,
    )
}

/** 排行各行：名次、昵称、签到天数、积分；自己那一行（myName）另标出来。 */
internal fun LazyListScope.pointsRankingItems(state: State<PointsRankingViewModel.State>, myName: String?) {
    items(state.value.list, key = { it.userId }) { entry ->
        val colors = JimeiTheme.colors
        val mine = myName != null && entry.displayName == myName
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(if (mine) colors.accentSoft else colors.surface)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "${entry.rank}",
                modifier = Modifier.width(36.dp),
                color = if (entry.rank in 1..3) colors.accent else colors.textMuted,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    if (mine) "${entry.displayName.orEmpty()}（我）" else entry.displayName ?: "匿名用户",
                    color = colors.textPrimary,
                    fontWeight = if (mine) FontWeight.Bold else FontWeight.Normal,
                )
                Text("连续 ${entry.streak} 天 · 累计 ${entry.totalDays} 天", color = colors.textMuted, style = MaterialTheme.typography.labelMedium)
            }
            Text("${entry.points} 积分", color = colors.accent, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
