/*
 * Draws the home feed from three view-model flows: a Resource with the page data, a refreshing
 * flag and an optional notice text. Loading shows a progress indicator, Error shows a retry panel,
 * and Success builds one lazy column. Its rows run in screen order: search pill, notice, carousel,
 * editor picks, ranking header, then one section per category. Every detail link goes through one
 * callback that puts the string it is given into the detail route, while search and ranking clicks
 * navigate directly.
 */
package com.galdarix.app.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.galdarix.app.domain.model.Novel
import com.galdarix.app.navigation.Route
import com.galdarix.app.ui.components.ErrorState
import com.galdarix.app.ui.components.HeroCarousel
import com.galdarix.app.ui.components.NovelListItem
import com.galdarix.app.ui.components.RefreshableBox
import com.galdarix.app.ui.components.pressClickable
import com.galdarix.app.ui.theme.JimeiTheme
import com.galdarix.app.util.Resource

/** 首页左右留白。 */
internal val GUTTER = 16.dp

/** 排行榜入口：类型与名称。 */
private val RANKING_ENTRIES = listOf("download" to "下载榜", "read" to "阅读榜", "like" to "点赞榜", "favorite" to "收藏榜")

/** 首页：搜索入口、公告、轮播、排行入口、推荐与分类分组；下拉刷新，无内容时错误可重试。 */
@Composable
fun HomeScreen(navController: NavHostController, viewModel: HomeViewModel = hiltViewModel()) {
    // Collected with the lifecycle, so these stop updating while the screen is below the started
    // state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // refreshing drives only the pull indicator, independent of which branch of the state is
    // drawn.
    val refreshing by viewModel.refreshing.collectAsStateWithLifecycle()
    // A null notice text leaves the banner row out of the list entirely.
    val bannerText by viewModel.bannerText.collectAsStateWithLifecycle()
    // One callback shared by the carousel and every feed row.
    val openDetail: (String) -> Unit = { navController.navigate(Route.detail(it)) }

    // Pull to refresh calls load(refresh = true), whereas the error retry below calls load() with
    // its defaults.
    RefreshableBox(
        refreshing = refreshing,
        onRefresh = { viewModel.load(refresh = true) },
        modifier = Modifier.fillMaxSize(),
    ) {
        when (val s = state) {
            is Resource.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            is Resource.Error -> ErrorState(
                message = s.message,
                onRetry = { viewModel.load() },
                modifier = Modifier.fillMaxSize(),
            )
            is Resource.Success -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                item { SearchEntry { navController.navigate(Route.search()) } }
                bannerText?.let { text -> item { NoticeBanner(text) } }
                item { HeroCarousel(novels = s.data.banners, onOpenDetail = openDetail) }
                feedSection("编辑推荐", s.data.recommended, openDetail)
                // RankingHeaderItem receives a callback that turns a ranking type string into the
                // ranking route, and Render is called inside its scope through with.
                item { with(RankingHeaderItem { navController.navigate(Route.ranking(it)) }) { Render() } }
                // Each category becomes its own titled section in iteration order; empty ones are
                // dropped by feedSection.
                s.data.categories.forEach { (label, novels) -> feedSection(label, novels, openDetail) }
            }
        }
    }
}

/** 一组作品（推荐，有编辑推荐时即编辑推荐；或一个分类），点整行进详情。 */
private fun LazyListScope.feedSection(title: String, novels: List<Novel>, onOpenDetail: (String) -> Unit) {
    // Empty lists emit nothing, so a title never appears without rows under it.
    if (novels.isEmpty()) return
    item { SectionTitle(title) }
    // No key is passed, so rows are identified by their position in the list.
    items(novels) { novel ->
        Box(Modifier.padding(horizontal = GUTTER)) { NovelListItem(novel = novel, onClick = NovelOpenClick(onOpenDetail, novel)) }
    }
}

/**
 * A pill that looks like a search field but is plain text and only navigates. Modifier order
 * matters: the gutter padding sits outside the clip and click area, clip comes before background
 * so the fill is rounded, and the inner padding comes after clickable so the whole pill takes
 * taps.
 */
@Composable
private fun SearchEntry(onClick: () -> Unit) {
    Text(
        "搜索书名、作者",
        color = JimeiTheme.colors.textMuted,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier
            .padding(horizontal = GUTTER)
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(JimeiTheme.colors.chip)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
    )
}

/**
 * Same pill layout as the search entry, with notice colors and no click handler.
 */
@Composable
private fun NoticeBanner(text: String) {
    Text(
        text,
        color = JimeiTheme.colors.notifyText,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier
            .padding(horizontal = GUTTER)
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(JimeiTheme.colors.notifyBg)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    )
}

@Composable
private fun SectionTitle(title: String) {
    Text(
        title,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onSurface,
        modifier = Modifier.padding(horizontal = GUTTER, vertical = 4.dp),
    )
}

/** 排行榜入口：一行四格，点开对应类型的排行。 */
@Composable
internal fun RankingEntryGrid(onRanking: (String) -> Unit) {
    // Each cell takes weight(1f), so the four cells share the row width equally with 8dp gaps; the
    // row adds no gutter of its own.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each pair splits into the type passed to onRanking and the label shown, so tapping 阅读榜
        // calls onRanking("read").
        RANKING_ENTRIES.forEach { (type, label) ->
            Text(
                label,
                color = JimeiTheme.colors.accent,
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(JimeiTheme.colors.accentSoft)
                    .pressClickable { onRanking(type) }
                    .padding(vertical = 12.dp),
                textAlign = TextAlign.Center,
            )
        }
    }
}
