package com.galdarix.app.feature.points

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 积分排行表体：有数据时显示列表，否则显示错误或空提示 */
@Composable
fun BoxScope.PointsRankingRefreshContent(state: State<PointsRankingViewModel.State>) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The banner appears whenever meRank is non-null, including when the list is empty, so the
        // user's own rank can show above the empty or error message.
        state.value.meRank?.let { me -> MyRankBanner(me) }

        // The list's emptiness alone picks the branch: error is only shown when there are no rows,
        // so an error that arrives while rows exist is not displayed here.
        if (state.value.list.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // A null error falls back to the fixed empty-state text.
                Text(
                    state.value.error ?: "暂无排行数据",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else {
            // Read from the current state and passed to pointsRankingItems along with the whole
            // state.
            val selfName = state.value.myName
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) { pointsRankingItems(state, selfName) }
        }
    }
}
