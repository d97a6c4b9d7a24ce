/*
 * Shows a horizontally snapping, endlessly looping row of novel cards that advances by itself
 * while the screen is resumed and opens a novel's detail on tap. The loop comes from a LazyRow of
 * base × 500 virtual items, each mapped back to a novel by its index modulo the list size,
 * starting near the middle. A lifecycle observer feeds an isResumed flag that restarts or stops
 * the auto-advance effect. A separate index watcher jumps back to the matching middle item when
 * scrolling nears either end, so the list never runs out.
 */
package com.galdarix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.galdarix.app.domain.model.Novel

import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull

@Composable
fun HeroCarousel(
    novels: List<Novel>,
    onOpenDetail: (String) -> Unit,
    modifier: Modifier = Modifier,
    autoScrollMs: Long = 4_000L
) {
    // An empty list draws nothing and starts none of the effects below.
    if (novels.isEmpty()) return
    // 无限轮播：用大量 loop 项，从中间开始。
    val base = novels.size
    // With one novel the row holds a single item, and neither the auto-advance nor the recentering
    // effects run.
    val singleMode = base <= 1
    val loopFactor = 500
    val virtualCount = if (singleMode) 1 else base * loopFactor
    val middle = virtualCount / 2
    // startIndex is a multiple of base, so it shows the first novel; for example, 3 novels give
    // 1500 virtual items, middle 750, and 750 % 3 = 0, so startIndex is 750.
    val startIndex = if (singleMode) 0 else (middle - middle % base)
    // The initial index applies only when the state is first created; the startIndex effect below
    // handles later changes in the novel count.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = startIndex)
    val snapBehavior = rememberSnapFlingBehavior(lazyListState = listState)

    // 只有在屏幕处于恢复状态（ON_RESUME）时才启动/继续自动轮播计时
    var isResumed by remember { mutableStateOf(true) }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // Any event other than ON_RESUME, such as ON_PAUSE or ON_STOP, sets the flag false, which
        // relaunches the auto-scroll effect and makes it return at once.
        val observer = LifecycleEventObserver { _, event ->
            isResumed = event == Lifecycle.Event.ON_RESUME
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer when the owner changes or the carousel leaves composition stops an
        // old owner from updating the flag.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // 自动轮播：观察 scroll 空闲超时后滚动到下一项
    LaunchedEffect(singleMode, isResumed, virtualCount) {
        // Because isResumed is a key, a pause cancels the running loop and a resume starts a fresh
        // one with a full autoScrollMs wait.
        if (singleMode || !isResumed) return@LaunchedEffect
        while (isActive) {
            // Wait up to autoScrollMs for a scroll to start and end. A result means the user
            // scrolled, so the loop waits again instead of advancing; a scroll still running
            // suspends the wait until it ends, so the loop never spins on a drag.
            val moving = withTimeoutOrNull(autoScrollMs) {
                snapshotFlow { listState.isScrollInProgress }
                    .dropWhile { inProgress -> inProgress.not() }
                    .first { inProgress -> inProgress.not() }
            }
            if (moving == null && !listState.isScrollInProgress) {
                val current = listState.firstVisibleItemIndex
                val next = current + 1
                // For example, with 3 novels, advancing from item 1498 gives next 1499, which
                // reaches 1500 − 1, so the row jumps straight to 750 instead of animating.
                if (next >= virtualCount - 1) {
                    // 接近末尾时瞬间跳回起点，保证无限感
                    listState.scrollToItem(startIndex)
                } else {
                    listState.animateScrollToItem(next)
                }
            }
        }
    }

    if (!singleMode) {
        // rememberLazyListState keeps its position across recompositions, so when the novel count
        // changes and startIndex moves, this effect moves the row to the new start.
        LaunchedEffect(startIndex) {
            if (listState.firstVisibleItemIndex != startIndex) {
                listState.scrollToItem(startIndex)
            }
        }
        // 滚动接近两端时跳回中间的同一项，保持无限滚动（列表长度变了就按新的长度重来）
        LaunchedEffect(listState, base) {
            snapshotFlow { listState.firstVisibleItemIndex }
                .collect { idx ->
                    if (idx < base || idx > virtualCount - base) {
                        // Adding idx % base keeps the same novel on screen; for example, with 3
                        // novels, index 1498 is past 1497 and 1498 % 3 = 1, so the row jumps to
                        // 751, which shows the same novel.
                        listState.scrollToItem(startIndex + idx % base)
                    }
                }
        }
    }

    Column(modifier) {
        // 轮播卡片区（左右 18dp 内边距，每张卡片填满父容器宽度）
        // 用 LazyRow + snap fling 避免“连续滑动翻越多页”，一次横滑只翻一页
        LazyRow(
            modifier = Modifier.fillMaxWidth().height(210.dp),
            state = listState,
            contentPadding = PaddingValues(horizontal = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            flingBehavior = snapBehavior
        ) {
            items(virtualCount) { index ->
                val real = if (base == 0) 0 else ((index % base) + base) % base
                // A missing novel leaves this slot empty instead of throwing.
                val item = novels.getOrNull(real) ?: return@items
                // The cover is picked by the novel's position in the list, not by the novel
                // itself, and is remembered per position.
                val coverUrl = remember(real) { NovelCover.byIndex(real) }
                // Tapping anywhere on the card passes the novel's id to onOpenDetail.
                Box(
                    modifier = Modifier
                        .padding(end = 12.dp)
                        .fillParentMaxWidth()
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color(0xFF12121A))
                        .clickable { onOpenDetail(item.id) }
                ) {
                    // 用支持失败回退的 RemoteCoverImage，避免出现空白块
                    RemoteCoverImage(
                        url = coverUrl,
                        description = item.title,
                        modifier = Modifier.fillMaxSize(),
                        shimmer = true
                    )
                    // 底部标题 + 渐变
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight()
                            .background(
                                androidx.compose.ui.graphics.Brush.verticalGradient(
                                    0f to Color.Transparent,
                                    0.5f to Color.Transparent,
                                    1f to Color(0xCC000000)
                                )
                            )
                    )
                    // The gradient box above stays clear over the top half and darkens toward
                    // translucent black at the bottom, so this white title stays readable over any
                    // cover.
                    Text(
                        item.title,
                        modifier = Modifier.align(Alignment.BottomStart).padding(16.dp),
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        fontSize = 17.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}
