package com.galdarix.app.feature.more

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.galdarix.app.R
import com.galdarix.app.domain.model.MoreBadgeType
import com.galdarix.app.domain.model.MoreConfig
import com.galdarix.app.domain.model.MoreEntry
import com.galdarix.app.domain.model.MoreGroup
import com.galdarix.app.ui.components.RefreshableBox

/**
 * "更多"页面 — 配置驱动的分组列表。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MoreScreen(
    navController: NavHostController,
    viewModel: MoreViewModel = hiltViewModel(),
) {
    val config by viewModel.config.collectAsStateWithLifecycle()
    val isRefreshing by viewModel.isRefreshing.collectAsStateWithLifecycle()
    val isLoggedIn by viewModel.isLoggedIn.collectAsStateWithLifecycle()

    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.tab_more)) }) },
    ) { padding ->
        RefreshableBox(
            refreshing = isRefreshing,
            onRefresh = { viewModel.refreshRemote() },
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // launchSingleTop stops repeated taps from stacking the same destination when it is
            // already on top.
            fun navigate(route: String) = navController.navigate(route) {
                launchSingleTop = true
            }

            fun onEntryClick(entry: MoreEntry, parentGroup: MoreGroup?) {
                // A route that matches none of these branches does nothing on tap.
                when (entry.route) {
                    // Unlike the other routes, this call does not set launchSingleTop, so every
                    // tap pushes another entry onto the back stack.
                    MoreRoutes.COMMUNITY -> navController.navigate(BbsRoutes.BBS_THREAD_LIST)
                    MoreRoutes.LOGIN -> navigate(Route.LOGIN)
                    MoreRoutes.SPA -> {
                        // A missing "path" param becomes an empty string rather than null.
                        val path = entry.params["path"].orEmpty()
                        navController.navigate(Route.webview(entry.url, path, true)) { launchSingleTop = true }
                    }
                    // entry.url is used directly as the navigation route, so it must name a
                    // destination in the nav graph.
                    MoreRoutes.NATIVE -> navigate(entry.url)
                    // A null parent group is passed as an empty group title. The header flag is
                    // the inverse of entry.showHeader.
                    MoreRoutes.WEBVIEW -> navController.navigate(
                        Route.webview(entry.url, entry.title, parentGroup?.title ?: "", !entry.showHeader),
                    ) { launchSingleTop = true }
                }
            }

            // The empty state appears only when there are no groups and no refresh is running.
            // During a refresh the list is shown instead, so the refresh indicator has content to
            // sit on. A config whose groups all filter out to nothing still takes the list branch,
            // not this one.
            if (config.groups.isEmpty() && !isRefreshing) {
                EmptyState(onRetry = { viewModel.refreshRemote() })
            } else {
                MoreContent(
                    config = config,
                    isLoggedIn = isLoggedIn,
                    onEntryClick = { entry, group -> onEntryClick(entry, group) },
                    onLoginClick = { navigate(Route.LOGIN) },
                )
            }
        }
    }
}

// ═══════════════════════════════════════════════════════════════
// 内容
// ═══════════════════════════════════════════════════════════════
@Composable
private fun MoreContent(
    config: MoreConfig,
    isLoggedIn: Boolean,
    onEntryClick: (MoreEntry, MoreGroup?) -> Unit,
    onLoginClick: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        if (!isLoggedIn) {
            item(key = "login_hint") { LoginHintCard(onLoginClick) }
        }
        config.groups.forEach { group: MoreGroup ->
            val availableEntries = group.entries.filter { entry: MoreEntry ->
                !(entry.requiresLogin && !isLoggedIn)
            }
            // Groups left with no visible entries are skipped entirely, so no empty header or card
            // is drawn.
            if (availableEntries.isNotEmpty()) {
                // The "g_" prefix keeps group keys apart from "login_hint". Two groups with the
                // same id would give duplicate keys, which LazyColumn rejects at runtime.
                item(key = "g_${group.id}") {
                    Column {
                        SectionHeader(title = group.title, subtitle = group.subtitle)
                        Surface(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
                            shape = RoundedCornerShape(12.dp),
                            color = MaterialTheme.colorScheme.surfaceContainerLow,
                        ) {
                            Column {
                                availableEntries.forEachIndexed { index: Int, entry: MoreEntry ->
                                    MoreEntryRow(entry) { onEntryClick(entry, group) }
                                    // Dividers go only between rows, so n entries get n - 1
                                    // dividers and none after the last one.
                                    if (index < availableEntries.lastIndex) {
                                        HorizontalDivider(
                                            Modifier.padding(horizontal = 16.dp),
                                            color = MaterialTheme.colorScheme.surfaceContainerHighest,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        item { Spacer(Modifier.height(70.dp)) }
    }
}

// ═══════════════════════════════════════════════════════════════
// 登录提示卡片
// ═══════════════════════════════════════════════════════════════
@Composable
private fun LoginHintCard(onClick: () -> Unit) {
    // The clip comes before clickable so the ripple follows the 12dp rounded corners instead of
    // the square bounds.
    Surface(
        modifier = Modifier
            .padding(horizontal = 14.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.primaryContainer,
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(painterResource(R.drawable.ic_person), null, Modifier.size(24.dp),
                MaterialTheme.colorScheme.onPrimaryContainer,
            )
            Spacer(Modifier.width(12.dp))
            Text(stringResource(R.string.more_login_hint),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.bodyMedium,
            )
            // This weighted spacer takes up the leftover width and pushes the arrow to the far
            // end.
            Spacer(Modifier.weight(1f))
            Icon(painterResource(R.drawable.ic_arrow_up_right), null, Modifier.size(18.dp),
                MaterialTheme.colorScheme.onPrimaryContainer,
            )
        }
    }
}

// ═══════════════════════════════════════════════════════════════
// 条目行
// ═══════════════════════════════════════════════════════════════
@Composable
private fun MoreEntryRow(entry: MoreEntry, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        MoreEntryIcon(
            entry.icon,
            modifier = Modifier.size(22.dp),
        )
        // Weight lets the text take whatever width the icon, badge and arrow leave. maxLines = 1
        // keeps every row the same height.
        Column(Modifier.weight(1f)) {
            Text(entry.title, color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                style = MaterialTheme.typography.bodyLarge)
            // A blank subtitle is left out, so the row does not keep an empty second line.
            if (entry.subtitle.isNotBlank()) {
                Text(entry.subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall)
            }
        }
        when (entry.badge.type) {
            MoreBadgeType.TEXT -> Box(
                Modifier
                    .clip(RoundedCornerShape(9.dp))
                    .background(MaterialTheme.colorScheme.primaryContainer)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                contentAlignment = Alignment.Center,
            ) { Text(entry.badge.text, color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.labelSmall) }
            // A 6dp box with 3dp corners is drawn as a full circle.
            MoreBadgeType.DOT -> Box(
                Modifier.size(6.dp).clip(RoundedCornerShape(3.dp))
                    .background(MaterialTheme.colorScheme.error),
            )
            MoreBadgeType.NONE -> {}
        }
        Icon(painterResource(R.drawable.ic_arrow_up_right), null, Modifier.size(16.dp),
            MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

// ═══════════════════════════════════════════════════════════════
// 空状态
// ═══════════════════════════════════════════════════════════════
@Composable
private fun EmptyState(onRetry: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.more_empty),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(12.dp))
        // The clip comes first so both the background and the click ripple follow the 8dp corners.
        Box(
            Modifier.clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.primaryContainer)
                .clickable(onClick = onRetry)
                .padding(horizontal = 18.dp, vertical = 9.dp),
        ) { Text(stringResource(R.string.more_retry),
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            style = MaterialTheme.typography.labelLarge) }
    }
}
