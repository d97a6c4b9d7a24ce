/*
 * Drives the novel detail screen by publishing a single NovelDetailUiState through a StateFlow.
 * load fetches the novel and its bookmark flag, then starts separate coroutines for comments,
 * related posts and postcard books, each writing its own field when done, and arms a delayed view
 * report. Most user actions (bookmark, like, comment, link resolve, copy and jump) read the
 * current novel from state and return early when none is loaded, so a successful load must come
 * first. Login changes reach the state through a collector started in init.
 */
package com.galdarix.app.feature.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarix.app.data.remote.JmNetdiskReportRequest
import com.galdarix.app.data.remote.JmViewRequest
import com.galdarix.app.data.remote.WordPressApi
import com.galdarix.app.data.repository.AuthRepository
import com.galdarix.app.data.repository.DeviceIdentity
import com.galdarix.app.data.repository.NetdiskRepository
import com.galdarix.app.domain.model.JumpHistory
import com.galdarix.app.domain.model.NetdiskLink
import com.galdarix.app.domain.model.Novel
import com.galdarix.app.domain.usecase.AddBookmarkUseCase
import com.galdarix.app.domain.usecase.GetCommentsUseCase
import com.galdarix.app.domain.usecase.GetNovelDetailUseCase
import com.galdarix.app.domain.usecase.GetNovelListUseCase
import com.galdarix.app.domain.usecase.IsBookmarkedUseCase
import com.galdarix.app.domain.usecase.PostCommentUseCase
import com.galdarix.app.domain.usecase.RemoveBookmarkUseCase
import com.galdarix.app.domain.usecase.ToggleLikeUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * A view counts only after this delay; each load call restarts the timer.
 */
private const val VIEW_STAY_MS = 5000L

@HiltViewModel
class NovelDetailViewModel @Inject constructor(
    internal val getNovelDetail: GetNovelDetailUseCase,
    private val getNovelList: GetNovelListUseCase,
    internal val getComments: GetCommentsUseCase,
    private val postComment: PostCommentUseCase,
    internal val isBookmarked: IsBookmarkedUseCase,
    internal val addBookmark: AddBookmarkUseCase,
    internal val removeBookmark: RemoveBookmarkUseCase,
    internal val toggleLike: ToggleLikeUseCase,
    internal val auth: AuthRepository,
    private val netdiskRepository: NetdiskRepository,
    /** 上报接口 + 设备身份。 */
    internal val api: WordPressApi,
    private val identity: DeviceIdentity,
) : ViewModel() {

    /**
     * Every write goes through update, which retries on contention, so the parallel loaders and
     * actions merge their copies without losing each other's fields.
     */
    internal val _state = MutableStateFlow(NovelDetailUiState())
    val state: StateFlow<NovelDetailUiState> = _state.asStateFlow()

    /** 点赞请求串行化。 */
    private val likeMutex = Mutex()

    /** 浏览量上报延迟任务（进入页面 5 秒后才算“已读”）。 */
    private var viewReportJob: Job? = null

    init {
        // 登录态变化时同步到界面状态。
        viewModelScope.launch {
            // The collector is handed this view model, which gives it access to _state; collection
            // lasts as long as viewModelScope.
            auth.authState.collect(AuthStateCollector(this@NovelDetailViewModel))
        }
    }

    fun load(novelId: String) {
        viewModelScope.launch {
            // Clearing error here means a retry hides the earlier "not found" message while
            // loading.
            _state.update { it.copy(loading = true, error = null) }
            // Runs on IO and returns a pair that is destructured into the novel and its bookmark
            // flag.
            val (novel, bookmarked) = withContext(Dispatchers.IO) { loadNovelWithBookmark(this@NovelDetailViewModel, novelId) }
            // A null novel ends the load: novel is cleared as well so an earlier post is not shown
            // under the error, and no comments, related posts or view report are started.
            if (novel == null) {
                _state.update { it.copy(loading = false, error = "未找到该内容", novel = null) }
                return@launch
            }
            _state.update {
                it.copy(
                    novel = novel,
                    loading = false,
                    error = null,
                    isBookmarked = bookmarked,
                    // 以详情接口返回的“已点赞 / 点赞数”初始化交互状态。
                    liked = novel.liked,
                    likeCount = novel.likeCount,
                )
            }
            // These calls launch their own coroutines and return at once, so they run in parallel
            // and finish in any order; each writes a different field.
            loadComments(novel.id)
            loadRelated(novel)
            loadPostcardBooks(novel)
            // 浏览量：进入页面 5 秒后才算已读
            scheduleViewReport(novel.id)
        }
    }

    /** 上报网盘链接（附原因与备注）。返回 (是否成功, 是否重复上报)；请求失败时为 (false, false)。 */
    suspend fun reportNetdiskLink(
        postId: Long,
        provider: String,
        linkIndex: Int,
        extractCode: String,
        linkToken: String,
        reason: String,
        note: String,
    ): Pair<Boolean, Boolean> = withContext(Dispatchers.IO) {
        // Any thrown exception collapses to (false, false), the same value a response with ok and
        // duplicated both false gives.
        runCatching {
            val res = api.jmReportNetdisk(
                JmNetdiskReportRequest(postId, provider, linkIndex, extractCode, linkToken, reason, note),
                auth.token(),
            )
            res.ok to res.duplicated
        }.getOrDefault(false to false)
    }

    /**
     * 浏览量上报：详情页打开后延迟 5 秒再上报；
     * 每条帖子每台设备仅上报一次。
     */
    private fun scheduleViewReport(postId: String) {
        // Cancelling the earlier job means two loads within 5 seconds report only the second post,
        // and only after a full 5 seconds on it.
        viewReportJob?.cancel()
        viewReportJob = viewModelScope.launch {
            delay(VIEW_STAY_MS)
            recordViewOnce(postId)
        }
    }

    private suspend fun recordViewOnce(postId: String) {
        // Without a device id nothing is sent, because the request body needs it.
        val deviceId = runCatching { identity.deviceId() }.getOrNull() ?: return
        // A check that throws counts as "do not report".
        if (!runCatching { identity.shouldReportView(postId) }.getOrDefault(false)) return
        withContext(Dispatchers.IO) {
            runCatching {
                api.jmRecordView(postId, JmViewRequest(deviceId))
            }
        }
        // The mark is set once the request attempt ends, whether or not the request succeeded,
        // because its failure is swallowed above.
        runCatching { identity.markViewReported(postId) }
    }

    /** 根据详情返回的 postcardIds 批量获取明信片书目。 */
    private fun loadPostcardBooks(novel: Novel) {
        val ids = novel.postcardIds
        // With no ids no request is made and postcardBooks is left as it was.
        if (ids.isEmpty()) return
        viewModelScope.launch {
            val books = withContext(Dispatchers.IO) { fetchPostcardBooks(this@NovelDetailViewModel, ids) }
            _state.update { it.copy(postcardBooks = books) }
        }
    }

    private fun loadComments(postId: String) {
        viewModelScope.launch {
            val comments = withContext(Dispatchers.IO) { fetchComments(this@NovelDetailViewModel, postId) }
            // The fetched list replaces the current one wholesale.
            _state.update { it.copy(comments = comments) }
        }
    }

    /** 重新加载当前内容的评论列表。 */
    fun refreshComments() {
        // With no novel loaded there is no id to fetch, so the call does nothing.
        val id = _state.value.novel?.id ?: return
        loadComments(id)
    }

    /** 同类推荐：取一批后剔除自身，保留前 12 条。 */
    private fun loadRelated(novel: Novel) {
        viewModelScope.launch {
            val list = withContext(Dispatchers.IO) {
                // 按分类取，不足 12 条时再补一批不限分类的内容。
                val cat = getNovelList(page = 1, category = novel.category)
                // For example, 7 category results fall short of 12, so 20 uncategorised posts are
                // appended (27 in all) before the current post and repeats are filtered out and
                // the list is cut to 12.
                if (cat.size >= 12) cat
                else cat + getNovelList(page = 1)
            }
            // distinctBy keeps the first occurrence, so category matches rank ahead of entries
            // from the unrestricted batch within the 12.
            _state.update {
                it.copy(
                    related = list
                        .filter { n -> n.id != novel.id }
                        .distinctBy { n -> n.id }
                        .take(12),
                )
            }
        }
    }

    fun toggleBookmark() {
        val novel = _state.value.novel ?: return
        // Captured before launching so the direction and message match what the user saw when
        // tapping, even if state changes meanwhile.
        val wasBookmarked = _state.value.isBookmarked
        viewModelScope.launch {
            val synced = withContext(Dispatchers.IO) { toggleBookmarkOk(wasBookmarked, novel) }
            // On failure isBookmarked stays unchanged; the flag flips only after the toggle is
            // confirmed.
            if (synced) {
                _state.update {
                    it.copy(
                        isBookmarked = !wasBookmarked,
                        notice = if (wasBookmarked) "已取消收藏" else "已收藏",
                    )
                }
            } else {
                _state.update {
                    it.copy(notice = if (wasBookmarked) "取消收藏失败，请稍后重试" else "收藏失败，请稍后重试")
                }
            }
        }
    }

    /** 点赞 / 取消点赞，需已登录；请求经 [likeMutex] 串行执行。 */
    fun toggleLike() {
        val novel = _state.value.novel ?: return
        viewModelScope.launch {
            // 需已登录才能点赞。
            val token = withContext(Dispatchers.IO) { toggleLikeToken() }
            // A null or blank token is treated as logged out; liking was never set, so nothing
            // needs resetting.
            if (token.isNullOrBlank()) {
                _state.update { it.copy(notice = "请先登录后再点赞") }
                return@launch
            }
            _state.update { it.copy(liking = true) }

            // 串行化点赞请求，避免连点时并发。
            val result = likeMutex.withLock {
                withContext(Dispatchers.IO) { toggleLikeRes(novel) }
            }
            if (result != null) {
                // Both the nested novel and the top-level fields get the server's values; if novel
                // has become null, updated stays null.
                _state.update { state ->
                    val updated = state.novel?.copy(
                        likeCount = result.likeCount,
                        liked = result.liked,
                    )
                    state.copy(
                        novel = updated,
                        liked = result.liked,
                        likeCount = result.likeCount,
                        liking = false,
                        notice = if (result.liked) "已点赞" else "已取消点赞",
                    )
                }
                return@launch
            }

            // 失败时区分登录失效与其他错误。
            val effectiveToken = withContext(Dispatchers.IO) { toggleLikeStillLoggedIn() }
            if (effectiveToken == null) {
                _state.update { it.copy(liking = false, notice = "登录已过期，请重新登录") }
            } else {
                _state.update { it.copy(liking = false, notice = "点赞失败，请稍后重试") }
            }
        }
    }

    /**
     * Clears notice so a message is shown only once after being consumed.
     */
    fun consumeNotice() = _state.update { it.copy(notice = null) }

    /**
     * 携带 token 的链接在跳转前由此解析出真实网盘地址；
     * 无法解析时返回 null。
     */
    suspend fun resolveLink(link: NetdiskLink, index: Int = 0): String? {
        // A plain URL is returned as is; only token links need the network round trip.
        if (link.url.isNotBlank()) return link.url
        val postToken = link.token ?: return null
        val novel = _state.value.novel ?: return null
        return withContext(Dispatchers.IO) {
            // index selects one entry from the returned list; a null list or an out-of-range index
            // yields null instead of throwing.
            netdiskRepository.requestLinks(novel.id, postToken)?.getOrNull(index)?.url
        }
    }

    /**
     * 记录一次网盘链接跳转。
     * [resolvedUrl] 为 token 解析出的真实地址。
     */
    fun onJumped(link: NetdiskLink, resolvedUrl: String? = null) {
        // A null resolvedUrl falls back to link.url; a blank one is stored as it is.
        val novel = _state.value.novel ?: return
        viewModelScope.launch {
            netdiskRepository.recordJump(
                JumpHistory(
                    id = "jump-${System.currentTimeMillis()}",
                    sourcePostId = novel.id,
                    bookTitle = novel.title,
                    provider = link.provider,
                    linkUrl = resolvedUrl ?: link.url,
                    jumpedAt = System.currentTimeMillis(),
                )
            )
        }
    }

    /**
     * 记录一次网盘链接复制。
     * [resolvedUrl] 为 token 解析出的真实地址（null 或空白时回退到 [link].url）。
     */
    fun onLinkCopied(link: NetdiskLink, resolvedUrl: String? = null) {
        val novelId = _state.value.novel?.id ?: return
        // 优先使用解析出的真实地址
        val realUrl = resolvedUrl?.takeIf { it.isNotBlank() } ?: link.url
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                netdiskRepository.reportCoreDownload(novelId, realUrl)
            }
        }
    }

    /** 发表评论，通过 [onResult] 回传是否成功。 */
    fun sendComment(content: String, onResult: (Boolean) -> Unit = {}) {
        val novel = _state.value.novel ?: return
        val text = content.trim()
        // Blank input, or a send already in progress, is ignored without calling onResult.
        if (text.isEmpty() || _state.value.sending) return
        viewModelScope.launch {
            _state.update { it.copy(sending = true) }
            // Set inside the IO block to carry the exception message out, since getOrNull drops
            // it.
            var failureReason: String? = null
            val comment = withContext(Dispatchers.IO) {
                runCatching { postComment(novel.id, text) }
                    .onFailure { failureReason = it.message }
                    .getOrNull()
            }
            if (comment != null) {
                // 成功后追加到列表顶部。
                _state.update { state ->
                    state.copy(comments = listOf(comment) + state.comments, sending = false)
                }
            } else {
                // The exception's message is shown when there is one, otherwise the generic text.
                _state.update { it.copy(sending = false, notice = failureReason ?: "评论提交失败，请稍后重试") }
            }
            // Called after the state update, on the coroutine that viewModelScope runs on the main
            // dispatcher.
            onResult(comment != null)
        }
    }

}
