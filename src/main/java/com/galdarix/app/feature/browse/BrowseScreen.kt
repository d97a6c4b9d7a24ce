package com.galdarix.app.feature.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.galdarix.app.data.remote.JmTag
import com.galdarix.app.ui.components.ErrorState
import com.galdarix.app.ui.components.RefreshableBox
import com.galdarix.app.ui.theme.JimeiTheme

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun BrowseScreen(
    navController: NavHostController,
    initialCategory: String? = null,
    initialTag: String? = null,
    viewModel: BrowseViewModel = hiltViewModel(),
) {
    val novels by viewModel.novels.collectAsStateWithLifecycle()
    val loading by viewModel.loading.collectAsStateWithLifecycle()
    val error by viewModel.error.collectAsStateWithLifecycle()
    val selected by viewModel.selectedCategory.collectAsStateWithLifecycle()
    val categories by viewModel.categoryChips.collectAsStateWithLifecycle()
    val tagMode by viewModel.tagMode.collectAsStateWithLifecycle()
    val displayedTags by viewModel.displayTags.collectAsStateWithLifecycle()
    val selectedTags by viewModel.selectedTags.collectAsStateWithLifecycle()
    val selectedTagNames by viewModel.selectedTagNames.collectAsStateWithLifecycle()
    val cloudExpanded by viewModel.tagExpanded.collectAsStateWithLifecycle()
    val tagRandomSort by viewModel.tagRandomSort.collectAsStateWithLifecycle()
    val refreshing by viewModel.refreshing.collectAsStateWithLifecycle()

    LaunchedEffect(initialCategory) {
        // This is keyed on the argument, so it runs on first composition and again only when the
        // value changes. Null or blank values are ignored, which leaves the view model's current
        // category untouched.
        if (!initialCategory.isNullOrBlank()) viewModel.setCategory(initialCategory)
    }
    LaunchedEffect(initialTag) {
        // The same keying applies here: a repeated identical initialTag is not re-applied, and
        // null or blank is skipped.
        if (!initialTag.isNullOrBlank()) viewModel.applyInitialTag(initialTag)
    }

    // The top bar is given zero window insets, so it adds no status-bar padding of its own.
    Scaffold(
        topBar = {
            TopAppBar(
                windowInsets = WindowInsets(0),
                title = { Text("分类", fontWeight = FontWeight.Bold) },
            )
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // 标签切换：分类浏览 ⇄ 标签
            TabRow(selectedTabIndex = if (tagMode) 1 else 0) {
                // Each tab switches only when it is not already active. Tapping the selected tab must
                // not switch away from it.
                Tab(selected = !tagMode, onClick = { if (tagMode) viewModel.switchMode(false) }, text = { Text("分类浏览") })
                Tab(selected = tagMode, onClick = { if (!tagMode) viewModel.switchMode(true) }, text = { Text("标签") })
            }

            // The list state lives above the error/list branch, so the scroll position is kept
            // when the screen moves between the two.
            val listState = rememberLazyListState()
            val scope = rememberCoroutineScope()

            when {
                // The full-screen error only replaces the list while there are no results. Once
                // novels are loaded, a later error leaves the list visible.
                error != null && novels.isEmpty() -> {
                    ErrorState(
                        message = error ?: "加载失败",
                        onRetry = { viewModel.retry() },
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                else -> {
                    RefreshableBox(
                        refreshing = refreshing,
                        onRefresh = { viewModel.refresh() },
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        RefreshableBoxContent(
                            scope = this,
                            listState = listState,
                            tagMode = tagMode,
                            categoryChips = categories,
                            selectedCategory = selected,
                            displayTags = displayedTags,
                            tagRandomSort = tagRandomSort,
                            selectedTags = selectedTags,
                            selectedTagNames = selectedTagNames,
                            tagExpanded = cloudExpanded,
                            viewModel = viewModel,
                            coroutineScope = scope,
                            novels = novels,
                            loading = loading,
                            refreshing = refreshing,
                            error = error,
                            navController = navController,
                        )
                    }
                }
            }
        }
    }
}

/** 区块头：图标 + 标题 + 右侧副语 + 细分隔线。 */
@Composable
internal fun PanelHead(icon: String, title: String, sub: String) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(22.dp).clip(RoundedCornerShape(7.dp))
                    .background(JimeiTheme.colors.accentSoft),
                contentAlignment = Alignment.Center,
            ) { Text(icon, style = MaterialTheme.typography.labelSmall) }
            Spacer(Modifier.width(7.dp))
            Text(title, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurface)
            // The weighted spacer takes up the free width and pushes the subtitle to the right
            // edge.
            Spacer(Modifier.weight(1f))
            Text(sub, style = MaterialTheme.typography.labelSmall, color = JimeiTheme.colors.textMuted)
        }
        Spacer(Modifier.height(9.dp))
        // This draws a 1dp filled box as the divider line under the header row.
        Box(Modifier.fillMaxWidth().height(1.dp).background(JimeiTheme.colors.divider))
    }
}

/** 排序分段 pill：选中时底色与文字点亮。 */
@Composable
internal fun SortSegPill(text: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        text = text,
        style = MaterialTheme.typography.labelSmall,
        color = if (selected) JimeiTheme.colors.accent else JimeiTheme.colors.textMuted,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) JimeiTheme.colors.surface else androidx.compose.ui.graphics.Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 11.dp, vertical = 4.dp),
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TagCloudChip(tag: JmTag, selected: Boolean, onClick: () -> Unit) {
    // 按 count 映射字号：大→labelLarge，小→labelSmall
    val typo = when {
        // Font size follows count: 100 and above use labelLarge, 30 to 99 use labelMedium, and
        // anything lower uses labelSmall. For example, a tag with count 45 renders at labelMedium.
        tag.count >= 100 -> MaterialTheme.typography.labelLarge
        tag.count >= 30 -> MaterialTheme.typography.labelMedium
        else -> MaterialTheme.typography.labelSmall
    }
    Surface(
        shape = RoundedCornerShape(10.dp),
        color = if (selected) JimeiTheme.colors.accent else JimeiTheme.colors.chip,
        onClick = onClick,
    ) {
        Row(
            Modifier.padding(horizontal = 11.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The label falls back from name to slug, and to an empty string when both are null.
            // The count is still shown beside it.
            Text(
                tag.name ?: tag.slug ?: "",
                style = typo,
                color = if (selected) Color.White else JimeiTheme.colors.textSecondary,
            )
            Text(
                tag.count.toString(),
                style = MaterialTheme.typography.labelSmall,
                color = if (selected) Color.White.copy(alpha = 0.85f) else JimeiTheme.colors.textMuted,
            )
        }
    }
}
