package com.galdarix.app.feature.browse

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.galdarix.app.data.remote.JmTag
import com.galdarix.app.domain.model.Novel
import com.galdarix.app.navigation.Route
import com.galdarix.app.ui.components.NovelListItem
import com.galdarix.app.ui.theme.JimeiTheme
import kotlinx.coroutines.CoroutineScope

/** 列表头：标签模式下先是标签面板，然后是两种模式共用的分类 chips。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun BrowseHeader(
    tagMode: Boolean,
    categoryChips: List<Triple<String?, String, Int>>,
    selectedCategory: String?,
    viewModel: BrowseViewModel,
    displayTags: List<JmTag>,
    tagRandomSort: Boolean,
    selectedTags: Set<String>,
    selectedTagNames: List<String>,
    tagExpanded: Boolean,
    coroutineScope: CoroutineScope,
    listState: LazyListState,
) {
    Column {
        if (tagMode) {
            TagsColumn(
                displayTags = displayTags,
                selectedTags = selectedTags,
                selectedTagNames = selectedTagNames,
                tagRandomSort = tagRandomSort,
                tagExpanded = tagExpanded,
                onTagClick = { viewModel.toggleTag(it.slug) },
                onTagSort = { random -> if (random) viewModel.reshuffleTags() else viewModel.setTagSortByCount() },
                onClearTags = { viewModel.clearTags() },
                onToggleExpand = { viewModel.toggleTagExpanded() },
                scope = coroutineScope,
                listState = listState,
            )
        }
        Column(Modifier.padding(4.dp)) {
            if (tagMode) PanelHead("▤", "按分类选择", "选中后联动标签")

            Text(
                if (tagMode) "作品分类" else "选择分类",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(vertical = 6.dp),
            )
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each chip is a pair of id and label. Selection compares the id against
                // selectedCategory, and a tap passes the id on.
                categoryChips.forEach { cat ->
                    FilterChip(
                        selected = cat.first == selectedCategory,
                        onClick = { viewModel.setCategory(cat.first) },
                        label = { Text(cat.second) },
                    )
                }
            }
        }
    }
}

@Composable
internal fun BrowseEmptyItem() {
    Text(
        "暂无作品",
        color = JimeiTheme.colors.textMuted,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
    )
}

/** 作品行：点开详情，与已选标签同名的标签点亮。 */
@Composable
internal fun BrowseNovelItem(novel: Novel, navController: NavHostController, selectedTags: Set<String>) {
    NovelListItem(
        novel = novel,
        onClick = { navController.navigate(Route.detail(novel.id)) },
        highlightTag = novel.tags.firstOrNull { it in selectedTags },
    )
}

/** 已有作品时加载失败：列表下方一行，点一下重试。 */
@Composable
internal fun BrowseErrorItem(viewModel: BrowseViewModel) {
    Text(
        "加载失败，点击重试",
        color = JimeiTheme.colors.accent,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().clickable { viewModel.retry() }.padding(vertical = 16.dp),
    )
}

/** 列表尾：滚到这里时加载下一页；没有更多时 load() 不再请求。 */
@Composable
internal fun BrowseFooter(novels: List<Novel>, viewModel: BrowseViewModel) {
    LaunchedEffect(novels.size) { viewModel.load() }
    Text(
        "已加载 ${novels.size} 部",
        color = JimeiTheme.colors.textMuted,
        style = MaterialTheme.typography.labelSmall,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
    )
}

/** 列表项的 key：位置拼上作品 id。 */
internal fun novelKey(index: Int, novel: Novel): String = "$index-${novel.id}"
