/*
 * Renders the community screen: a top bar with a publish action, a tab row bound to a horizontal
 * pager, and the list bodies for latest comments, posts and help messages. UI state is collected
 * from CommunityViewModel and passed down. Errors become a toast and are then handed back through
 * consumeError. The pager's current page drives both the highlighted tab and viewModel.selectTab,
 * and tab taps scroll the pager, so tab indices and page indices must stay aligned with
 * CommunityTab.entries. The three list scroll states are created above the pager and handed to
 * each page.
 */
package com.galdarix.app.feature.community

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.galdarix.app.data.remote.JmHelpMessage
import com.galdarix.app.data.remote.JmLatestComment
import com.galdarix.app.data.remote.JmPost
import com.galdarix.app.feature.publish.PublishViewModel
import com.galdarix.app.navigation.Route
import com.galdarix.app.ui.components.CoverImage
import com.galdarix.app.ui.theme.JimeiTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 社区 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
internal fun CommunityScreen(
    navController: NavHostController,
    viewModel: CommunityViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, so updates stop while the screen is below the started
    // state and resume from the latest value afterwards.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The effect is keyed on the error value, so it restarts only when that value changes. A null
    // error does nothing; a non-null one shows a short toast and then calls consumeError.
    LaunchedEffect(state.error) {
        state.error?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.consumeError()
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { CommunityScreenTitle() },
                actions = {
                    CommunityScreenActions(navController = navController, state = state)
                },
            )
        },
    ) { padding ->
        val pagerState = rememberPagerState(
            initialPage = 0,
            pageCount = { pagerPageCount() },
        )
        // This scope belongs to the composition, so tab-click animations launched in it are
        // cancelled if the screen leaves composition.
        val scope = rememberCoroutineScope()
        // Keyed on currentPage, this runs once for the initial page 0 and again whenever the
        // pager's current page changes, whether from a swipe or a tab tap.
        LaunchedEffect(pagerState.currentPage) {
            communityScreenPageEffect(viewModel = viewModel, pagerState = pagerState)
        }
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The three list states are remembered here, above the pager, so a page that the pager
            // disposes keeps its scroll position when it comes back.
            val postListState = rememberLazyListState()
            val helpListState = rememberLazyListState()
            val commentListState = rememberLazyListState()
            // The selected tab is read from the pager rather than from the view model's tab, so
            // the indicator follows the pager directly.
            TabRow(selectedTabIndex = pagerState.currentPage) {
                CommunityScreenTabs(pagerState = pagerState, scope = scope)
            }
            // Every page gets the same view model, state and list states; CommunityScreenPage
            // picks what to show from the page index.
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                CommunityScreenPage(
                    page = page,
                    viewModel = viewModel,
                    helpListState = helpListState,
                    commentListState = commentListState,
                    postListState = postListState,
                    state = state,
                    navController = navController,
                )
            }
        }
    }
}

/** 标题 */
@Composable
private fun CommunityScreenTitle() {
    Text("社区")
}

/** 右上角发布：按当前 Tab 进入对应发布表单；未登录先去登录（求助无需登录） */
@Composable
private fun CommunityScreenActions(navController: NavHostController, state: CommunityUiState) {
    // Login status comes from a PublishViewModel obtained through hiltViewModel, which resolves
    // against the nearest ViewModelStoreOwner rather than CommunityViewModel.
    val publishState by hiltViewModel<PublishViewModel>().state.collectAsStateWithLifecycle()
    IconButton(onClick = {
        if (publishState.loggedIn || state.tab == CommunityTab.HELP) {
            navController.navigate(Route.publish(state.tab.publishType))
        } else {
            navController.navigate(Route.LOGIN)
        }
    }) {
        Icon(Icons.Filled.Edit, contentDescription = "发布")
    }
}

/** Tab 行：点击把 pager 滚到对应页 */
@Composable
private fun CommunityScreenTabs(pagerState: PagerState, scope: CoroutineScope) {
    // Tab order is the declaration order of CommunityTab.entries, and each tab's index is the
    // pager page it scrolls to, so the enum order and the page order must match.
    CommunityTab.entries.forEachIndexed { index, tab ->
        Tab(
            selected = pagerState.currentPage == index,
            onClick = { scope.launch { pagerState.animateScrollToPage(index) } },
            text = { Text(tab.label) },
        )
    }
}

/** 页面切换后，让 ViewModel 选中该页对应的 Tab（加载其列表） */
private fun communityScreenPageEffect(viewModel: CommunityViewModel, pagerState: PagerState) {
    // currentPage is used as a direct index into CommunityTab.entries, so it must stay in range;
    // the pager's page count must not exceed the number of entries.
    viewModel.selectTab(CommunityTab.entries[pagerState.currentPage])
}

/**
 * The pager reads this through its pageCount lambda, so the count is taken from CommunityPageCount
 * whenever the pager asks for it.
 */
private fun pagerPageCount(): Int = CommunityPageCount()

/**
 * Builds one pager page by constructing CommunityPageContent with all dependencies and invoking it
 * with this PagerScope as receiver and the page index.
 */
@Composable
private fun PagerScope.CommunityScreenPage(
    page: Int,
    viewModel: CommunityViewModel,
    helpListState: LazyListState,
    commentListState: LazyListState,
    postListState: LazyListState,
    state: CommunityUiState,
    navController: NavHostController,
) {
    // rememberUpdatedState gives the page content a State holder that is refreshed on every
    // recomposition, so reads through it see the newest UI state rather than the value captured
    // when the content was built.
    val uiState = rememberUpdatedState(state)
    CommunityPageContent(viewModel, helpListState, commentListState, postListState, uiState, navController)
        .invoke(this, page)
}

/** 最新评论列表 */
@Composable
internal fun CommentList(
    comments: List<JmLatestComment>,
    listState: LazyListState,
    onClickPost: (Long) -> Unit,
) {
    // An empty list shows a centred placeholder and returns early; no LazyColumn is composed, so
    // listState is not attached to any list.
    if (comments.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("暂无评论", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        return
    }
    LazyColumn(
        Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Keys come from commentKey (the comment id), and Compose rejects duplicate keys within
        // one LazyColumn, so ids must be unique in the list.
        items(comments, key = { c -> commentKey(c) }) { c ->
            CommentListItem(comment = c, onClickPost = onClickPost)
        }
    }
}

/**
 * The id is returned as the item key; it is boxed as Any to meet the key lambda's type.
 */
private fun commentKey(c: JmLatestComment): Any = c.id

/** 一条评论：有被回复者的画成子回复，其余画成主评论；点开所属帖子 */
@Composable
private fun CommentListItem(comment: JmLatestComment, onClickPost: (Long) -> Unit) {
    // A non-zero parentId marks a reply, while 0L marks a top-level comment. For example, parentId
    // 57 draws ReplyCommentItem and parentId 0 draws MainCommentItem. Both forward the comment's
    // postId, not its own id.
    if (comment.parentId != 0L) {
        ReplyCommentItem(comment) { onClickPost(comment.postId) }
    } else {
        MainCommentItem(comment) { onClickPost(comment.postId) }
    }
}

/** 主评论：强调条 + 作者 + 来源徽标 + 日期 + 内容，底下「来自：帖子」 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MainCommentItem(c: JmLatestComment, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = JimeiTheme.colors.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp, pressedElevation = 2.dp),
        border = BorderStroke(1.dp, JimeiTheme.colors.divider.copy(alpha = 0.85f)),
    ) {
        Column(Modifier.padding(15.dp)) {
            // A 3dp primary-coloured strip across the card's full width sits above the author row.
            Box(
                Modifier.fillMaxWidth().height(3.dp).clip(RoundedCornerShape(2.dp))
                    .background(MaterialTheme.colorScheme.primary),
            )
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null author is shown as the anonymous label instead of an empty line.
                Text(
                    c.author ?: "匿名",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelLarge,
                )
                Spacer(Modifier.width(5.dp))
                CommentSourceBadge(c.createdFrom)
                // The weighted spacer takes the leftover width, pushing the date to the card's
                // right edge.
                Spacer(Modifier.weight(1f))
                Text(
                    c.date ?: "",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Spacer(Modifier.height(8.dp))
            // Content is capped at four lines with an ellipsis, so long comments do not stretch
            // the card without limit.
            Text(
                c.content ?: "",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 4,
            )
            Spacer(Modifier.height(10.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The cover thumbnail is drawn only for a non-blank URL. The source line below is
                // always drawn, so a null postTitle leaves the prefix with nothing after it.
                if (!c.postCover.isNullOrBlank()) {
                    CoverImage(
                        c.postCover,
                        null,
                        Modifier.width(26.dp).height(34.dp)
                            .clip(RoundedCornerShape(5.dp)),
                    )
                }
                Text(
                    "来自：${c.postTitle ?: ""}",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * 子回复评论：竖线 + 缩进，不展示帖子图片。
 * 回复对象徽标（「回复 @x」）以 primary 色文字 + primaryContainer 底呈现。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ReplyCommentItem(c: JmLatestComment, onClick: () -> Unit) {
    // IntrinsicSize.Min gives the row a definite height equal to its tallest child. Without it,
    // fillMaxHeight on the guide line at 301 would have no bounded height to fill. The 40dp start
    // padding indents replies under top-level comments.
    Row(
        Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .padding(start = 40.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The 2dp outlineVariant bar spans the row's full height, forming the thread line beside
        // the reply card.
        Box(
            Modifier.width(2.dp).fillMaxHeight().clip(RoundedCornerShape(1.dp))
                .background(MaterialTheme.colorScheme.outlineVariant),
        )
        Spacer(Modifier.width(12.dp))
        Card(
            onClick = onClick,
            shape = RoundedCornerShape(13.dp),
            colors = CardDefaults.cardColors(containerColor = JimeiTheme.colors.surfaceAlt),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp, pressedElevation = 0.dp),
            border = BorderStroke(1.dp, JimeiTheme.colors.divider.copy(alpha = 0.9f)),
        ) {
            Column(Modifier.padding(12.dp)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        c.author ?: "匿名",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelLarge,
                    )
                    Spacer(Modifier.width(5.dp))
                    CommentSourceBadge(c.createdFrom)
                    // 回复对象徽标
                    if (!c.parentAuthor.isNullOrBlank()) {
                        Text(
                            "回复 @${c.parentAuthor}",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(MaterialTheme.colorScheme.primaryContainer)
                                .padding(horizontal = 7.dp, vertical = 1.dp),
                        )
                    }
                    Spacer(Modifier.weight(1f))
                    Text(
                        c.date ?: "",
                        color = JimeiTheme.colors.textMuted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                Spacer(Modifier.height(6.dp))
                Text(
                    c.content ?: "",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 4,
                )
                // Unlike the main comment, a blank or null post title removes the source line and
                // its spacer entirely, and no cover is shown.
                if (!c.postTitle.isNullOrBlank()) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "来自：${c.postTitle}",
                        color = JimeiTheme.colors.textMuted,
                        style = MaterialTheme.typography.labelSmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/** 评论来源徽标：app 来源画手机图标，其余画地球图标，用 Canvas 绘制 */
@Composable
private fun CommentSourceBadge(createdFrom: String?) {
    // Only the exact string "app" selects the phone badge; null and every other value fall through
    // to the globe.
    val isApp = createdFrom == "app"
    val bg = if (isApp) JimeiTheme.colors.accent else JimeiTheme.colors.chip
    val fg = if (isApp) Color.White else JimeiTheme.colors.textMuted
    Box(
        Modifier.size(15.dp).clip(RoundedCornerShape(4.dp)).background(bg),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.size(9.dp)) {
            val w = size.width
            val h = size.height
            // All geometry scales with the canvas size in pixels. At density 2 the 9dp canvas is
            // 18px wide, so the stroke is about 2.34px.
            val strokeW = w * 0.13f
            if (isApp) {
                // 手机轮廓：圆角矩形 + 底部圆点
                val boxH = h * 0.84f
                drawRoundRect(
                    color = fg,
                    topLeft = Offset(0f, 0f),
                    size = Size(w, boxH),
                    cornerRadius = CornerRadius(w * 0.24f),
                    style = Stroke(width = strokeW),
                )
                drawCircle(
                    color = fg,
                    radius = w * 0.085f,
                    center = Offset(w / 2f, h * 0.95f),
                )
            } else {
                // 网页地球：外圆 + 赤道线 + 经线椭圆
                drawCircle(color = fg, radius = w * 0.46f, style = Stroke(width = strokeW))
                // The equator runs from 6% to 94% of the width at mid-height, ending just inside
                // the outer circle.
                drawLine(fg, Offset(w * 0.06f, h / 2f), Offset(w * 0.94f, h / 2f), strokeWidth = strokeW)
                // The meridian is an oval spanning 28% to 72% of the width (44% wide) and the full
                // height, centred horizontally.
                drawOval(
                    color = fg,
                    topLeft = Offset(w * 0.28f, 0f),
                    size = Size(w * 0.44f, h),
                    style = Stroke(width = strokeW),
                )
            }
        }
    }
}

/** 帖子列表 */
@Composable
internal fun PostList(
    posts: List<JmPost>,
    statusLabel: String,
    listState: LazyListState,
    onClick: (JmPost) -> Unit,
) {
    // With no posts, a centred placeholder pointing to the top-right publish button is shown
    // instead of the list.
    if (posts.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("暂无内容，点右上角发布", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        return
    }
    LazyColumn(
        state = listState,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // As with the comment list, PostIdSelector must give each post a distinct key.
        items(posts, key = PostIdSelector) { p ->
            PostListItem(post = p, statusLabel = statusLabel, onClick = onClick)
        }
    }
}

/** 帖子卡片：封面 + 标题 + 标签 + 日期 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PostListItem(post: JmPost, statusLabel: String, onClick: (JmPost) -> Unit) {
    // The click handler is built by PostClickAction from the list's callback and this post.
    Card(
        onClick = PostClickAction(onClick, post),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = JimeiTheme.colors.surface),
        border = BorderStroke(1.dp, JimeiTheme.colors.divider.copy(alpha = 0.85f)),
    ) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The cover and its 12dp spacer are added together only for a non-blank cover, so a
            // post without one starts its text at the card padding.
            if (!post.cover.isNullOrBlank()) {
                CoverImage(post.cover, null, Modifier.width(48.dp).height(64.dp).clip(RoundedCornerShape(6.dp)))
                Spacer(Modifier.width(12.dp))
            }
            Column(Modifier.weight(1f)) {
                Text(
                    post.title ?: "",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleSmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // PostStatusLabel is built from the list-wide statusLabel and then invoked, so
                    // every post in one list shows the same label.
                    PostStatusLabel(statusLabel)()
                    Spacer(Modifier.weight(1f))
                    // Only the first ten characters of the date are kept, which trims a
                    // year-month-day string followed by a time down to the day. Shorter strings
                    // pass through unchanged, and null becomes empty.
                    Text(
                        post.date?.take(10).orEmpty(),
                        color = JimeiTheme.colors.textMuted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

/** 求助列表 */
@Composable
internal fun HelpList(items: List<JmHelpMessage>, listState: LazyListState) {
    // An empty help list shows its own placeholder and returns before any LazyColumn is composed.
    if (items.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("暂无求助，点右上角发布", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        return
    }
    LazyColumn(
        state = listState,
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // HelpMessageKey must likewise be unique for every help message.
        items(
            items.size,
            key = IndexedKey(HelpMessageKey, items),
            contentType = IndexedContentType(NoContentType, items),
        ) { index ->
            // Called directly: the class's composable invoke is not a composable lambda.
            HelpListItemContent(items)(this, index)
        }
    }
}

/**
 * Pill-shaped label with a clip, then a background, then padding. Because the padding comes after
 * the background, the surfaceVariant fill covers the padded area around the text.
 */
@Composable
internal fun MetaTag(text: String) {
    Text(
        text,
        modifier = Modifier
            .clip(RoundedCornerShape(7.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
    )
}
