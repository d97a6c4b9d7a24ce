/*
 * Builds the "More" tab screen: a grouped, configuration-driven list of entries with
 * pull-to-refresh. MoreScreen collects the config, refreshing and login flows from MoreViewModel
 * and places them under a Scaffold top bar inside a RefreshableBox. Pulling to refresh calls
 * viewModel.refresh(). The body is handed to MoreScreenBoxContent. MoreContent turns a MoreConfig
 * into LazyColumn items: an optional login hint, one card per group that has visible entries, and
 * a trailing spacer. EmptyState is a centered message with a retry button.
 */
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
    // Each flow is collected only while the lifecycle is at least STARTED. The State holders are
    // kept rather than their values, so each value is read where it is used.
    val config = viewModel.config.collectAsStateWithLifecycle()
    val isRefreshing = viewModel.isRefreshing.collectAsStateWithLifecycle()
    val isLoggedIn = viewModel.isLoggedIn.collectAsStateWithLifecycle()

    // The Scaffold's content padding goes onto the RefreshableBox, so the list starts below the
    // top app bar.
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.tab_more)) }) },
    ) { padding ->
        RefreshableBox(
            refreshing = isRefreshing.value,
            onRefresh = { viewModel.refresh() },
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // The State objects themselves are passed, not their current values, so the reads
            // happen inside MoreScreenBoxContent rather than in this lambda.
            MoreScreenBoxContent(isRefreshing, config, viewModel, isLoggedIn, navController)
        }
    }
}

// ═══════════════════════════════════════════════════════════════
// 内容
// ═══════════════════════════════════════════════════════════════
@Composable
internal fun MoreContent(
    config: MoreConfig,
    isLoggedIn: Boolean,
    onEntryClick: (MoreEntry, MoreGroup) -> Unit,
    onLoginClick: () -> Unit,
) {
    // spacedBy(14.dp) spaces every top-level item apart, including the login hint, the group cards
    // and the trailing spacer.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The login hint appears only when logged out. Its fixed key "login_hint" cannot clash
        // with the "g_"-prefixed group keys.
        if (!isLoggedIn) {
            item(key = "login_hint") { LoginHintCard(onLoginClick) }
        }
        // An entry is hidden only when it requires login and the user is logged out. For example,
        // a group of three entries, two with requiresLogin, shows one entry when logged out and
        // all three when logged in.
        config.groups.forEach { group: MoreGroup ->
            val availableEntries = group.entries.filter { entry: MoreEntry ->
                !(entry.requiresLogin && !isLoggedIn)
            }
            // A group with no visible entries, whether empty or fully filtered, emits no item at
            // all, so its header is not drawn either.
            if (availableEntries.isNotEmpty()) {
                // Group ids must be distinct across config.groups, because LazyColumn requires
                // unique item keys.
                item(key = "g_${group.id}") {
                    Column {
                        SectionHeader(title = group.title)
                        Surface(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
                            shape = RoundedCornerShape(12.dp),
                            color = MaterialTheme.colorScheme.surfaceContainerLow,
                        ) {
                            Column {
                                // Entries appear in config order inside one shared rounded
                                // surface.
                                availableEntries.forEachIndexed { index: Int, entry: MoreEntry ->
                                    MoreEntryRow(entry) { onEntryClick(entry, group) }
                                    // Dividers go only between rows. With three entries, one
                                    // divider follows index 0 and one follows index 1, and none
                                    // comes after the last row.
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
        // This unkeyed item always comes last and adds 70dp of scrollable space after the final
        // group.
        item { Spacer(Modifier.height(70.dp)) }
    }
}

// ═══════════════════════════════════════════════════════════════
// 分组标题
// ═══════════════════════════════════════════════════════════════
@Composable
private fun SectionHeader(title: String) {
    // The header is padded 18dp on each side, so it sits slightly inside the 14dp inset of the
    // card below it.
    Text(title, color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelLarge,
        modifier = Modifier.padding(start = 18.dp, end = 18.dp, bottom = 6.dp))
}

// ═══════════════════════════════════════════════════════════════
// 登录提示卡片
// ═══════════════════════════════════════════════════════════════
@Composable
private fun LoginHintCard(onClick: () -> Unit) {
    // clip runs before clickable, so the ripple stays inside the rounded corners. The Surface
    // shape alone would not bound the click indication.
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
            // Both icons have a null content description because the whole card is the click
            // target and the text carries the meaning.
            Icon(painterResource(R.drawable.ic_person), null, Modifier.size(24.dp),
                MaterialTheme.colorScheme.onPrimaryContainer,
            )
            Spacer(Modifier.width(12.dp))
            Text(stringResource(R.string.more_login_hint),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The weighted spacer takes the leftover width and pushes the arrow icon to the
            // trailing edge.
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
    // clickable is applied before padding, so the padded area is also tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // MoreEntryIcon draws entry.icon at a fixed 22dp, keeping titles aligned across rows.
        MoreEntryIcon(
            entry.icon,
            modifier = Modifier.size(22.dp),
        )
        // weight(1f) lets the text column take the remaining width, so the badge and arrow keep
        // their size at the end. Long titles are cut to one line instead.
        Column(Modifier.weight(1f)) {
            Text(entry.title, color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                style = MaterialTheme.typography.bodyLarge)
            // The subtitle row is drawn only for non-blank text, so a whitespace-only subtitle
            // counts as absent.
            if (entry.subtitle.isNotBlank()) {
                Text(entry.subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall)
            }
        }
        // The badge type selects what is drawn: a text pill, a small error-colored dot, or nothing
        // for NONE.
        when (entry.badge.type) {
            MoreBadgeType.TEXT -> Box(
                Modifier
                    .clip(RoundedCornerShape(9.dp))
                    .background(MaterialTheme.colorScheme.primaryContainer)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                contentAlignment = Alignment.Center,
            ) { Text(entry.badge.text, color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.labelSmall) }
            // The corner radius of 3dp is half the 6dp size, so the dot is fully round.
            MoreBadgeType.DOT -> Box(
                Modifier.size(6.dp).clip(RoundedCornerShape(3.dp))
                    .background(MaterialTheme.colorScheme.error),
            )
            MoreBadgeType.NONE -> {}
        }
        // The trailing arrow is drawn on every row, whatever the badge type.
        Icon(painterResource(R.drawable.ic_arrow_up_right), null, Modifier.size(16.dp),
            MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

// ═══════════════════════════════════════════════════════════════
// 空状态
// ═══════════════════════════════════════════════════════════════
@Composable
internal fun EmptyState(onRetry: () -> Unit) {
    // The message and retry button are centered both vertically and horizontally in the available
    // space.
    Column(
        Modifier.fillMaxSize().padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.more_empty),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(12.dp))
        // clip comes before background and clickable, so the fill and ripple follow the rounded
        // corners. Padding comes after clickable, so the whole pill, including its padding,
        // responds to taps.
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
