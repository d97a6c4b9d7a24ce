package com.galdarix.app.feature.detail

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.galdarix.app.R
import com.galdarix.app.data.remote.NetDiskLauncher
import com.galdarix.app.domain.model.Comment
import com.galdarix.app.domain.model.CommentStatus
import com.galdarix.app.domain.model.NetdiskLink
import com.galdarix.app.domain.model.Novel
import com.galdarix.app.ui.components.ErrorState
import com.galdarix.app.ui.components.HtmlText
import com.galdarix.app.ui.components.NetdiskReportSheet
import com.galdarix.app.ui.components.NovelListItem
import com.galdarix.app.ui.components.StatusBadge
import com.galdarix.app.ui.components.TagChip
import com.galdarix.app.ui.theme.JimeiTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** 作品详情：正文、网盘链接、书目、同类推荐与评论；顶栏点赞 / 收藏 / 分享。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun NovelDetailScreen(
    navController: NavHostController,
    novelId: String,
    viewModel: NovelDetailViewModel = hiltViewModel(),
) {
    val state = viewModel.state.collectAsStateWithLifecycle()
    val ui = getUiState(state)
    val context = LocalContext.current
    val inputState = remember { mutableStateOf("") }
    val showShareSheet = remember { mutableStateOf(false) }
    val reportTarget = remember { mutableStateOf<Pair<NetdiskLink, Int>?>(null) }
    val reportSubmitting = remember { mutableStateOf(false) }
    val reportSucceeded = remember { mutableStateOf(false) }
    val reportDuplicated = remember { mutableStateOf(false) }
    val loginAfterNotice = remember { mutableStateOf(false) }

    LaunchedEffect(novelId) { LoadNovel(viewModel, novelId).invoke() }
    // 每条提示只弹一次
    LaunchedEffect(ui.notice) {
        ui.notice?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.consumeNotice()
            // 未登录发评论：提示后去登录
            if (loginAfterNotice.value && !ui.loggedIn) NavigateToLogin(navController).invoke()
            loginAfterNotice.value = false
        }
    }
    // 分享：交给系统分享面板
    LaunchedEffect(showShareSheet.value) {
        if (showShareSheet.value) {
            ui.novel?.let { shareNovel(context, it) }
            setShowShareSheet(showShareSheet, false)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(ui.novel?.title.orEmpty(), maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(painterResource(R.drawable.ic_arrow_left), contentDescription = "返回")
                    }
                },
                actions = { TopAppBarActions(ui.novel, viewModel, state, showShareSheet).invoke(this) },
            )
        },
    ) { padding ->
        val novel = ui.novel
        Box(Modifier.fillMaxSize().padding(padding)) {
            when {
                novel == null && ui.loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                novel == null -> ErrorState(ui.error ?: "未找到该内容", onRetry = LoadNovel(viewModel, novelId))
                else -> Column(Modifier.fillMaxSize()) {
                    DetailList(
                        novel = novel,
                        ui = ui,
                        navController = navController,
                        viewModel = viewModel,
                        onReport = ReportTargetSelected(reportTarget, reportSucceeded, reportDuplicated),
                        modifier = Modifier.weight(1f),
                    )
                    CommentBar(
                        inputState = inputState,
                        sending = ui.sending,
                        onSend = if (ui.loggedIn) SendComment(viewModel, inputState) else {
                            // 未登录：提交流程给出提示，提示后再去登录
                            { loginAfterNotice.value = true; SendComment(viewModel, inputState).invoke() }
                        },
                    )
                }
            }
        }
    }

    val target = reportTarget.value
    if (target != null && ui.novel != null) {
        val (link, index) = target
        val scope = rememberCoroutineScope()
        NetdiskReportSheet(
            postTitle = ui.novel.title,
            provider = link.provider,
            extractCode = link.extractCode,
            submitting = reportSubmitting.value,
            succeeded = reportSucceeded.value,
            duplicated = reportDuplicated.value,
            onDismiss = { setReportTarget(reportTarget, null) },
            onSubmit = { reason, note ->
                val postId = ui.novel.id.toLongOrNull()
                if (postId != null) scope.launch(Dispatchers.Main) {
                    reportSubmitting.value = true
                    val (ok, duplicated) = viewModel.reportNetdiskLink(
                        postId, link.provider, index, link.extractCode.orEmpty(), link.token.orEmpty(), reason, note,
                    )
                    reportSubmitting.value = false
                    if (ok) {
                        setReportDuplicated(reportDuplicated, duplicated)
                        setReportSucceeded(reportSucceeded, true)
                    } else {
                        Toast.makeText(context, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show()
                    }
                }
            },
        )
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun DetailList(
    novel: Novel,
    ui: NovelDetailUiState,
    navController: NavHostController,
    viewModel: NovelDetailViewModel,
    onReport: (NetdiskLink, Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val browseTag = remember(navController) { BrowseTag(navController) }
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item(key = "header") {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(novel.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                novel.author?.let { Text("作者：$it", color = JimeiTheme.colors.textSecondary) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    StatusBadge(novel.status, novel.contentType)
                    Text("${ui.likeCount} 赞", style = MaterialTheme.typography.labelMedium, color = JimeiTheme.colors.textMuted)
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    novel.tags.forEach { tag ->
                        Box(Modifier.clickable { browseTag(tag) }) { TagChip(tag) }
                    }
                }
            }
        }
        item(key = "body") {
            HtmlText(html = novel.summaryHtml.ifBlank { novel.summary }, styleCss = novel.contentStyle)
        }
        if (novel.netdiskLinks.isNotEmpty()) {
            item(key = "links") {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    SectionTitle("网盘链接")
                    novel.netdiskLinks.forEachIndexed { index, link ->
                        NetdiskLinkRow(link, index, viewModel, onReport)
                    }
                }
            }
        }
        if (ui.postcardBooks.isNotEmpty()) {
            item(key = "books") {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    SectionTitle("书目")
                    ui.postcardBooks.forEach { book ->
                        Text(
                            book.title.orEmpty(),
                            modifier = Modifier.fillMaxWidth().clickable(onClick = OpenBookDetail(navController, book)).padding(vertical = 6.dp),
                            color = JimeiTheme.colors.accent,
                        )
                    }
                }
            }
        }
        if (ui.related.isNotEmpty()) {
            item(key = "related_title") { SectionTitle("同类推荐") }
            items(ui.related, key = NovelIdSelector, contentType = NullContentType) { item ->
                NovelListItem(item, onClick = OpenNovelDetail(navController, item))
            }
        }
        item(key = "comments_title") { SectionTitle("评论（${ui.comments.size}）") }
        if (ui.comments.isEmpty()) {
            item(key = "comments_empty") { Text("暂无评论", color = JimeiTheme.colors.textMuted) }
        }
        items(ui.comments.size, key = IndexedItemKey({ "comment-${(it as Comment).id}" }, ui.comments)) { i ->
            CommentRow(ui.comments[i])
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}

/** 一条网盘链接：打开（白名单内才跳转，token 链接先解析）、复制、失效反馈。 */
@Composable
private fun NetdiskLinkRow(
    link: NetdiskLink,
    index: Int,
    viewModel: NovelDetailViewModel,
    onReport: (NetdiskLink, Int) -> Unit,
) {
    val context = LocalContext.current
    // 解析完链接后回到主线程弹提示、拉起页面
    val scope = rememberCoroutineScope()
    val copied = stringResource(R.string.more_copied)
    Column {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(link.provider, fontWeight = FontWeight.Bold)
            link.extractCode?.let { Text("提取码：$it", color = JimeiTheme.colors.textSecondary) }
        }
        Row {
            TextButton(onClick = {
                scope.launch(Dispatchers.Main) {
                    val url = viewModel.resolveLink(link, index)
                        ?: return@launch toast(context, "链接获取失败，请稍后重试")
                    when (NetDiskLauncher.jump(context, url)) {
                        NetDiskLauncher.JumpResult.Launched -> viewModel.onJumped(link, url)
                        NetDiskLauncher.JumpResult.BlockedUnsafe -> toast(context, "不支持的链接，已拦截")
                        NetDiskLauncher.JumpResult.Failed -> toast(context, "打开失败，请稍后重试")
                    }
                }
            }) { Text("打开") }
            TextButton(onClick = {
                scope.launch(Dispatchers.Main) {
                    val url = viewModel.resolveLink(link, index)
                        ?: return@launch toast(context, "链接获取失败，请稍后重试")
                    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(ClipData.newPlainText("galdarix", url))
                    LinkCopied(viewModel).invoke(link, url)
                    toast(context, copied)
                }
            }) { Text("复制") }
            TextButton(onClick = { onReport(link, index) }) { Text("失效反馈") }
        }
    }
}

@Composable
private fun CommentRow(comment: Comment) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(comment.authorName, style = MaterialTheme.typography.labelLarge)
            if (comment.status == CommentStatus.PENDING) {
                Text("待审核", style = MaterialTheme.typography.labelSmall, color = JimeiTheme.colors.accent)
            }
        }
        Text(comment.content)
        HorizontalDivider(color = JimeiTheme.colors.divider)
    }
}

@Composable
private fun CommentBar(inputState: MutableState<String>, sending: Boolean, onSend: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OutlinedTextField(
            value = getInput(inputState),
            onValueChange = remember(inputState) { CommentInputChanged(inputState) },
            placeholder = { Text("写下你的评论…") },
            maxLines = 3,
            modifier = Modifier.weight(1f),
        )
        IconButton(onClick = onSend, enabled = !sending) {
            Icon(painterResource(R.drawable.ic_send), contentDescription = "发送")
        }
    }
}

/** 分享标题，数据里有可直接打开的链接时一并带上。 */
private fun shareNovel(context: Context, novel: Novel) {
    val link = novel.netdiskLinks.firstOrNull { it.url.isNotBlank() }?.url
    val text = listOfNotNull(novel.title, link).joinToString("\n")
    context.startActivity(
        Intent.createChooser(
            Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, text) },
            null,
        ),
    )
}

private fun toast(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

/* ─── 顶栏按钮与页面状态的读写 ────────────────────────────── */

internal class ToggleLikeAction(val viewModel: NovelDetailViewModel) : () -> Unit {
    override fun invoke() = viewModel.toggleLike()
}

internal class ToggleBookmarkAction(val viewModel: NovelDetailViewModel) : () -> Unit {
    override fun invoke() = viewModel.toggleBookmark()
}

/** 点赞图标：已点赞时用强调色。 */
internal fun LikeIconContent(state: State<NovelDetailUiState>): @Composable () -> Unit = {
    val liked = getUiState(state).liked
    Icon(
        painter = painterResource(R.drawable.ic_heart),
        contentDescription = if (liked) "已点赞" else "点赞",
        tint = if (liked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
internal fun TextWithSpacing(@StringRes id: Int) {
    Text(stringResource(id), style = MaterialTheme.typography.labelLarge, letterSpacing = 1.sp)
}

internal fun getUiState(state: State<NovelDetailUiState>): NovelDetailUiState = state.value

internal fun setShowShareSheet(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun getInput(state: MutableState<String>): String = state.value

internal fun setInput(state: MutableState<String>, value: String) { state.value = value }

internal fun setReportTarget(state: MutableState<Pair<NetdiskLink, Int>?>, value: Pair<NetdiskLink, Int>?) { state.value = value }

internal fun setReportSucceeded(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun setReportDuplicated(state: MutableState<Boolean>, value: Boolean) { state.value = value }
