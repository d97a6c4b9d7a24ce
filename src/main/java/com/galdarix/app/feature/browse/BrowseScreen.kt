/*
 * Shows the browse screen, which lists novels by category or by selected tags. All of its state
 * comes from BrowseViewModel flows, and every user action goes back to the view model as a call.
 * BrowseScreen collects those flows, applies navigation arguments, and then shows either a
 * full-screen error or a pull-to-refresh list. BrowseInlineList puts the tag panel, the category
 * panel and the novel rows into a single LazyColumn, so the panels scroll away together with the
 * results. PanelHead, SortSegPill and TagCloudChip are small building blocks styled with
 * JimeiTheme colors.
 */
package com.galdarix.app.feature.browse

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.galdarix.app.domain.model.Novel
import com.galdarix.app.navigation.Route
import com.galdarix.app.ui.components.ErrorState
import com.galdarix.app.ui.components.LoadingMoreIndicator
import com.galdarix.app.ui.components.NovelListItem
import com.galdarix.app.ui.components.RefreshableBox
import com.galdarix.app.ui.theme.JimeiTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Entry composable for the screen. initialCategory and initialTag come from navigation and may be
 * null or blank, in which case nothing is pushed into the view model for them.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun BrowseScreen(
    navController: NavHostController,
    initialCategory: String? = null,
    initialTag: String? = null,
    viewModel: BrowseViewModel = hiltViewModel(),
) {
    // Each flow is collected lifecycle-aware, so collection pauses while the screen is below
    // STARTED. Each `by` delegate recomposes only the code that reads that value when it changes.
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

    // The effect is keyed on the argument, so ordinary recompositions with the same value do not
    // call setCategory again and undo a category the user picked later.
    LaunchedEffect(initialCategory) {
        if (!initialCategory.isNullOrBlank()) viewModel.setCategory(initialCategory)
    }
    // Works like the category effect but is independent of it: when both arguments are present,
    // both setCategory and applyInitialTag are called.
    LaunchedEffect(initialTag) {
        if (!initialTag.isNullOrBlank()) viewModel.applyInitialTag(initialTag)
    }

    // The top bar gets zero window insets, so it adds no system-bar padding of its own.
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
                // Tab index 0 is category browsing and index 1 is tag mode, matching
                // selectedTabIndex above.
                Tab(selected = tagMode, onClick = { if (!tagMode) viewModel.switchMode(true) }, text = { Text("标签") })
            }

            // These are remembered above the error/list switch, so the scroll position and scope
            // survive while the error branch temporarily replaces the list.
            val listState = rememberLazyListState()
            val scope = rememberCoroutineScope()

            when {
                // The full-screen error appears only when nothing is loaded. An error that arrives
                // while results are on screen falls through to the list branch, so the loaded
                // novels stay visible and the error is passed to the content instead.
                error != null && novels.isEmpty() -> {
                    // `error` is a delegated property and cannot be smart-cast, so the elvis
                    // supplies a non-null String even though this branch already knows it is
                    // non-null.
                    ErrorState(
                        message = error ?: "加载失败",
                        onRetry = { viewModel.retry() },
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                else -> {
                    // The pull-to-refresh indicator follows `refreshing`, which is a separate flow
                    // from `loading`; `loading` is what the list uses for its load-more footer.
                    RefreshableBox(
                        refreshing = refreshing,
                        onRefresh = { viewModel.refresh() },
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        // `this` is the receiver of RefreshableBox's content lambda. It is
                        // distinct from coroutineScope, the remembered scope passed alongside it.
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

/**
 * The older inline form of the browse list. BrowseScreen shows RefreshableBoxContent, the form whose calls
 * BrowseViewModel answers; this one stays compiling, its calls pointed at what exists.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun BrowseInlineList(
    listState: LazyListState,
    tagMode: Boolean,
    selectedTags: Set<String>,
    selectedTagNames: List<String>,
    displayedTags: List<JmTag>,
    cloudExpanded: Boolean,
    categories: List<Triple<String?, String, Int>>,
    selected: String?,
    tagRandomSort: Boolean,
    novels: List<Novel>,
    loading: Boolean,
    viewModel: BrowseViewModel,
    scope: CoroutineScope,
    navController: NavHostController,
) {
    // Panels and results share one LazyColumn, so item indices depend on mode. In tag mode, 0 is
    // tag_panel, 1 is its divider and 2 is cat_panel. Otherwise cat_panel is index 0.
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
    ) {
        // === 标签顶部区（仅标签模式） ===
        if (tagMode) {
            item(key = "tag_panel") {
                Column(Modifier.padding(16.dp)) {
                    // Panel header: an icon, a title and a hint telling the user that tapping a
                    // tag again deselects it.
                    PanelHead("◈", "标签云", "点击一个标签 · 再点取消")

                    // 已选标签：横向小滚动条
                    AnimatedVisibility(visible = selectedTags.isNotEmpty()) {
                        // Horizontal scrolling keeps a long selection on one line instead of
                        // wrapping and pushing the tag cloud down.
                        Row(
                            Modifier.fillMaxWidth()
                                .horizontalScroll(rememberScrollState())
                                .padding(top = 8.dp, bottom = 2.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            Text("已选：", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            // This row shows the display names from selectedTagNames, not the
                            // slugs held in selectedTags.
                            selectedTagNames.forEach { name ->
                                Text(name, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary, maxLines = 1)
                            }
                        }
                    }

                    Spacer(Modifier.height(10.dp))

                    // 标签云：展开/收起由 tagExpanded 控制
                    FlowRow(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // A tag with a null slug makes let return null, and null == true is false,
                        // so such a chip never appears selected. Its click still passes the null
                        // slug to toggleTag.
                        displayedTags.forEach { tag ->
                            TagCloudChip(
                                tag = tag,
                                selected = tag.slug?.let { it in selectedTags } == true,
                                onClick = { viewModel.toggleTag(tag.slug) },
                            )
                        }
                    }

                    TextButton(
                        onClick = {
                            viewModel.toggleTagExpanded()
                            // 展开后滚到下方列表区
                            scope.launch {
                                // cloudExpanded is the value captured at this composition, read
                                // before the toggle takes effect. Starting collapsed (false), the
                                // target is 1, the divider just below the tag panel; starting
                                // expanded, it scrolls back to item 0.
                                val target = if (!cloudExpanded) 1 else 0
                                listState.animateScrollToItem(target)
                            }
                        },
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                    ) {
                        // The label reflects the current state: it offers to collapse when
                        // expanded and to show random tags when collapsed.
                        Text(
                            if (cloudExpanded) "收起标签 ▲" else "随机标签 ▼",
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                }
            }

            item { HorizontalDivider() }
        }

        // === 分类/标签结果区（两种模式共用分类 chips） ===
        item(key = "cat_panel") {
            Column(Modifier.padding(16.dp)) {
                // The extra header appears only in tag mode, where this panel is the second
                // section rather than the only one.
                if (tagMode) PanelHead("▤", "按分类选择", "选中后联动标签")

                Text(
                    if (tagMode) "作品分类" else "选择分类",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(bottom = 6.dp),
                )
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Each Triple is (key, label, Int); only the first two are read here. A chip
                    // is selected when its nullable key equals `selected`, so a chip with a null
                    // key is the selected one when no category is set.
                    categories.forEach { cat ->
                        FilterChip(
                            selected = cat.first == selected,
                            onClick = { viewModel.setCategory(cat.first) },
                            label = { Text(cat.second) },
                        )
                    }
                }

                // The summary row with the sort pills exists only in tag mode.
                if (tagMode) {
                    // 标签模式 小计行：两枚排序分段 pill
                    Row(
                        Modifier.fillMaxWidth().padding(top = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                    ) {
                        // The weighted text takes the remaining width, which pushes both pills to
                        // the end of the row. With two selected names A and B, the text reads A、B
                        // followed by the bracketed suffix.
                        Text(
                            text = if (selectedTags.isEmpty()) "默认 · 总榜 · 最新" else "标签：${selectedTagNames.joinToString("、")}（总榜 · 最新）",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.weight(1f).padding(end = 6.dp),
                        )
                        // The date pill is lit whenever random sort is off.
                        SortSegPill("日期", !tagRandomSort) { viewModel.setTagSortByCount() }
                        // Each tap calls reshuffleTags, even when random sort is already active.
                        SortSegPill("随机", tagRandomSort) { viewModel.reshuffleTags() }
                    }
                }
            }
        }

        // The novel rows below are keyed by id. LazyColumn requires those keys to be unique, so
        // novels must not contain the same id twice.
        item { HorizontalDivider() }

        // === 作品区（两种模式相同） ===
        items(novels, key = { it.id }) { novel ->
            NovelListItem(
                novel = novel,
                onClick = { navController.navigate(Route.detail(novel.id)) },
            )
        }
        // The footer appears only while loading with rows already shown. During an initial load
        // with an empty list, no footer is added.
        if (loading && novels.isNotEmpty()) {
            item { LoadingMoreIndicator() }
        }
    }
}

/** 区块头：图标 + 标题 + 右侧副语 + 细分隔线。 */
@Composable
internal fun PanelHead(icon: String, title: String, sub: String) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A 22dp rounded square tinted with accentSoft that holds the icon text centered.
            Box(
                Modifier.size(22.dp).clip(RoundedCornerShape(7.dp))
                    .background(JimeiTheme.colors.accentSoft),
                contentAlignment = Alignment.Center,
            ) { Text(icon, style = MaterialTheme.typography.labelSmall) }
            Spacer(Modifier.width(7.dp))
            Text(title, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurface)
            // The weighted spacer pushes the subtitle to the far end of the row.
            Spacer(Modifier.weight(1f))
            Text(sub, style = MaterialTheme.typography.labelSmall, color = JimeiTheme.colors.textMuted)
        }
        Spacer(Modifier.height(9.dp))
        // A 1dp box filled with the theme's divider color serves as the separator line under the
        // header.
        Box(Modifier.fillMaxWidth().height(1.dp).background(JimeiTheme.colors.divider))
    }
}

/** 排序分段 pill：选中时底色与文字点亮。 */
@Composable
internal fun SortSegPill(text: String, selected: Boolean, onClick: () -> Unit) {
    // Clipping comes before background and clickable, so both the fill and the ripple follow the
    // rounded shape. Padding comes after clickable, so the touch area includes the padding.
    Text(
        text = text,
        style = MaterialTheme.typography.labelSmall,
        color = if (selected) JimeiTheme.colors.accent else JimeiTheme.colors.textMuted,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) JimeiTheme.colors.surface else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 11.dp, vertical = 4.dp),
    )
}

/**
 * The Surface overload that takes onClick needs the Material3 experimental opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TagCloudChip(tag: JmTag, selected: Boolean, onClick: () -> Unit) {
    // 按 count 映射字号：大→labelLarge，小→labelSmall
    val typo = when {
        // The branches are checked in order and the first match wins. A count of 150 gives
        // labelLarge, 45 gives labelMedium, and 29 or below gives labelSmall.
        tag.count >= 100 -> MaterialTheme.typography.labelLarge
        tag.count >= 30 -> MaterialTheme.typography.labelMedium
        else -> MaterialTheme.typography.labelSmall
    }
    // The chip is filled with the accent color when selected and the chip color otherwise, and the
    // whole Surface is the click target.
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
            // The label falls back from name to slug, then to an empty string when both are null.
            Text(
                tag.name ?: tag.slug ?: "",
                style = typo,
                color = if (selected) Color.White else JimeiTheme.colors.textSecondary,
            )
            // The count is always shown, slightly translucent white on a selected chip.
            Text(
                tag.count.toString(),
                style = MaterialTheme.typography.labelSmall,
                color = if (selected) Color.White.copy(alpha = 0.85f) else JimeiTheme.colors.textMuted,
            )
        }
    }
}
