/*
 * Backs a publish screen with one PublishUiState held in a StateFlow, where each on* setter copies
 * a single field and the screen observes state and uploading. The mode, chosen by initType or
 * switchMode, decides which private submit method submit dispatches to. Each submit method first
 * checks the snapshot synchronously, writing a message into error and returning early. It then
 * launches a coroutine that calls createPost or the help endpoint and reports back only through
 * state: submitted on success, error on failure, which consumeError clears. An auth-state
 * collector keeps the login fields current and reloads bookmarks while the list mode is active.
 */
package com.galdarix.app.feature.publish

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarix.app.data.remote.JmCreateHelpRequest
import com.galdarix.app.data.remote.JmCreatePostRequest
import com.galdarix.app.data.remote.JmPublishLink
import com.galdarix.app.data.remote.WordPressApi
import com.galdarix.app.data.repository.AuthRepository
import com.galdarix.app.domain.usecase.CreatePostUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 发布表单：书评（→新帖）/ 书单（→新帖，拼 [postcard type="list"]）/ 求助（→求助留言）/ 资源（→新帖，附网盘链接）
 */
@HiltViewModel
class PublishViewModel @Inject constructor(
    private val auth: AuthRepository,
    private val api: WordPressApi,
    private val createPost: CreatePostUseCase
) : ViewModel() {

    /**
     * Every change goes through update with copy, so a coroutine that finishes late merges its
     * fields into the latest value instead of writing back an old snapshot.
     */
    private val _state = MutableStateFlow(PublishUiState())
    val state: StateFlow<PublishUiState> = _state.asStateFlow()

    /** 图片是否正在上传 */
    private val _uploading = MutableStateFlow(false)
    val uploading: StateFlow<Boolean> = _uploading.asStateFlow()

    init {
        // 登录态变化时，书单模式下重新加载收藏
        viewModelScope.launch {
            // Each emission refreshes loggedIn and displayName first and then reads the current
            // mode, so bookmarks reload only if the list mode is active at that moment, for
            // example after logging in on that tab.
            auth.authState.collect { auth ->
                _state.update { it.copy(loggedIn = auth.loggedIn, displayName = auth.displayName) }
                if (_state.value.mode == PublishMode.SHUDAN) loadBookmarks()
            }
        }
    }

    /** 按类型初始化发布模式，并在必要时触发书单收藏加载 */
    fun initType(type: String) {
        // Any other string, including an empty one, maps to REVIEW, so NOVEL can only be chosen
        // through switchMode.
        val mode = when (type) {
            "shudan" -> PublishMode.SHUDAN
            "help" -> PublishMode.HELP
            else -> PublishMode.REVIEW
        }
        // With an unchanged mode, a repeated call does not clear error or submitted and does not
        // reload bookmarks.
        if (_state.value.mode == mode) return
        _state.update { it.copy(mode = mode, error = null, submitted = false) }
        if (mode == PublishMode.SHUDAN) loadBookmarks()
    }

    /**
     * Uses the same guard and reset as initType but accepts any PublishMode, and all typed field
     * values survive the switch.
     */
    fun switchMode(mode: PublishMode) {
        if (_state.value.mode == mode) return
        _state.update { it.copy(mode = mode, error = null, submitted = false) }
        if (mode == PublishMode.SHUDAN) loadBookmarks()
    }

    /**
     * Without a token, loading is skipped and bookmarksLoading is forced false, while the existing
     * bookmarks list is left as is.
     */
    private fun loadBookmarks() {
        viewModelScope.launch {
            val token = auth.token()
            if (token.isNullOrBlank()) {
                _state.update { it.copy(bookmarksLoading = false) }
                return@launch
            }
            _state.update { it.copy(bookmarksLoading = true) }
            // A thrown exception keeps the previous bookmarks and only sets error, while success
            // replaces the whole list and leaves selectedIds untouched.
            runCatching { api.jmBookmarks(token) }
                .onSuccess { list -> _state.update { it.copy(bookmarks = list, bookmarksLoading = false) } }
                .onFailure { _state.update { s -> s.copy(bookmarksLoading = false, error = "收藏加载失败，请稍后重试") } }
        }
    }

    fun toggleSelect(id: String) {
        _state.update { s ->
            val next = if (id in s.selectedIds) s.selectedIds - id else s.selectedIds + id
            s.copy(selectedIds = next)
        }
    }

    /**
     * Setters store raw input without trimming, and trimming and blank checks happen only at
     * submit time.
     */
    fun onSearchQuery(v: String) = _state.update { it.copy(searchQuery = v) }
    fun onTitle(v: String) = _state.update { it.copy(title = v) }
    fun onContent(v: String) = _state.update { it.copy(content = v) }
    fun onCategory(v: String?) = _state.update { it.copy(category = v) }
    fun onContactType(v: String) = _state.update { it.copy(contactType = v) }
    fun onQq(v: String) = _state.update { it.copy(qq = v) }
    fun onEmail(v: String) = _state.update { it.copy(email = v) }
    fun onBookName(v: String) = _state.update { it.copy(bookName = v) }
    fun onAuthorName(v: String) = _state.update { it.copy(authorName = v) }
    fun onNovelType(v: String) = _state.update { it.copy(novelType = v) }
    fun onUpdateStatus(v: String) = _state.update { it.copy(updateStatus = v) }
    fun onSourceType(v: String) = _state.update { it.copy(sourceType = v) }
    fun onSourceCustom(v: String) = _state.update { it.copy(sourceCustom = v) }
    fun onHelpCategory(v: String) = _state.update { it.copy(helpCategory = v) }
    fun onNovelBookName(v: String) = _state.update { it.copy(novelBookName = v) }
    fun onNovelAuthor(v: String) = _state.update { it.copy(novelAuthor = v) }
    fun onNovelStatus(v: String) = _state.update { it.copy(novelStatus = v) }
    fun updateNovelLink(index: Int, transform: (NovelLinkInput) -> NovelLinkInput) {
        // Only the entry at index is replaced, and an out-of-range index matches nothing, leaving
        // the list unchanged.
        _state.update { s -> s.copy(novelLinks = s.novelLinks.mapIndexed { i, l -> if (i == index) transform(l) else l }) }
    }

    fun addNovelLink() {
        // The list is capped at six entries, and at six the call does nothing.
        _state.update { s -> if (s.novelLinks.size >= 6) s else s.copy(novelLinks = s.novelLinks + NovelLinkInput()) }
    }

    fun removeNovelLink(index: Int) {
        // With a single entry the call does nothing, so at least one link row stays, and an
        // out-of-range index removes nothing.
        _state.update { s -> if (s.novelLinks.size <= 1) s else s.copy(novelLinks = s.novelLinks.filterIndexed { i, _ -> i != index }) }
    }
    fun onHelpContent(v: String) = _state.update { it.copy(helpContent = v) }

    fun uploadImage(bytes: ByteArray, fileName: String, mime: String) {
        // 防并发重复上传：上一次仍在进行则直接忽略
        if (_uploading.value) return
        viewModelScope.launch {
            val token = auth.token()
            if (token.isNullOrBlank()) {
                _state.update { it.copy(error = "请先登录后再发布") }
                return@launch
            }
            // The flag is raised only after the token check, so an attempt without login never
            // leaves uploading stuck at true.
            _uploading.value = true
            // The whole byte array (offset 0, length bytes.size) is sent as the multipart field
            // file, with mime as its content type.
            val part = MultipartBody.Part.createFormData(
                "file", fileName,
                bytes.toRequestBody(mime.toMediaType(), 0, bytes.size)
            )
            runCatching { api.jmUploadImage(part, token) }
                .onSuccess { res ->
                    val url = res.url
                    if (!url.isNullOrBlank()) {
                        // The URL is appended as an img tag on a new line, and trim drops the
                        // leading newline when content was empty, so empty content becomes just
                        // the tag.
                        val insert = "<img src=\"${res.url}\" />"
                        _state.update { it.copy(content = (it.content + "\n" + insert).trim()) }
                    } else {
                        _state.update { it.copy(error = "图片上传失败，请重试") }
                    }
                }
                .onFailure { e -> _state.update { it.copy(error = "图片上传失败：${e.message ?: "网络错误"}") } }
            // runCatching turns exceptions into onFailure, so this reset runs after both branches.
            _uploading.value = false
        }
    }

    fun submit() {
        val s = _state.value
        // Taps are ignored while submitting is true.
        if (s.submitting) return
        // The snapshot s is passed down, so each submit method checks and sends the values as they
        // were at this call, not later edits.
        when (s.mode) {
            PublishMode.REVIEW -> submitReview(s)
            PublishMode.SHUDAN -> submitShudan(s)
            PublishMode.HELP -> submitHelp(s)
            PublishMode.NOVEL -> submitNovel(s)
        }
    }

    /** 资源分享：标题拼【资源】《书名》，正文附网盘链接 */
    private fun submitNovel(s: PublishUiState) {
        // The name is trimmed before counting, so " A " has length 1 and is rejected.
        val book = s.novelBookName.trim()
        if (book.length < 2) {
            _state.update { it.copy(error = "书名至少 2 个字") }
            return
        }
        // Entries with a blank URL are dropped, a blank provider becomes 网盘, and a blank code
        // becomes null, so provider "", url " x ", code "" gives JmPublishLink("网盘", "x", null).
        val links = s.novelLinks.filter { it.url.isNotBlank() }
            .map { JmPublishLink(it.provider.ifBlank { "网盘" }, it.url.trim(), it.code.trim().ifBlank { null }) }
        if (links.isEmpty()) {
            _state.update { it.copy(error = "请至少填写一条有效的网盘链接") }
            return
        }
        viewModelScope.launch {
            val token = auth.token()
            if (token.isNullOrBlank()) {
                _state.update { it.copy(error = "请先登录后再发布") }
                return@launch
            }
            _state.update { it.copy(submitting = true, error = null) }
            // For book Foo, author Bar and status S, the title is 【资源】《Foo》作者：Bar【S】, and the
            // status brackets are appended even when the status is blank.
            val title = buildString {
                append("【资源】《").append(book).append("》")
                if (s.novelAuthor.isNotBlank()) append("作者：").append(s.novelAuthor.trim())
                append("【").append(s.novelStatus).append("】")
            }
            // Blank content falls back to a generated line naming the book.
            val contentText = (s.content.trim().ifBlank { "《${book}》资源分享，网盘链接见下方。" })
            runCatching {
                createPost(JmCreatePostRequest(title, contentText, s.category, links)) ?: error("发布失败，请稍后重试")
            }.onSuccess {
                // Only the resource fields are cleared, leaving category and content in place and
                // resetting links to one empty entry.
                _state.update { it.copy(submitted = true, submitting = false, novelBookName = "", novelAuthor = "", novelLinks = listOf(NovelLinkInput())) }
            }.onFailure { e ->
                _state.update { it.copy(submitting = false, error = e.message ?: "发布失败，请稍后重试") }
            }
        }
    }

    private fun submitReview(s: PublishUiState) {
        // The title must be non-blank and the trimmed content at least 10 characters, so
        // surrounding spaces do not count toward the minimum.
        if (s.title.isBlank() || s.content.trim().length < 10) {
            _state.update { it.copy(error = "标题必填，书评内容至少 10 个字") }
            return
        }
        viewModelScope.launch {
            val token = auth.token()
            if (token.isNullOrBlank()) {
                _state.update { it.copy(error = "请先登录后再发布") }
                return@launch
            }
            _state.update { it.copy(submitting = true, error = null) }
            // CreatePostUseCase gives null when the server refuses the post: that is a failure too.
            runCatching { createPost(JmCreatePostRequest(s.title.trim(), s.content.trim(), s.category)) ?: error("发布失败，请稍后重试") }
                .onSuccess {
                    // Title and content stay in state after success, and only the flags change.
                    _state.update { it.copy(submitted = true, submitting = false) }
                }
                .onFailure { e -> _state.update { it.copy(submitting = false, error = e.message ?: "发布失败，请稍后重试") } }
        }
    }

    private fun submitShudan(s: PublishUiState) {
        if (s.title.isBlank()) {
            _state.update { it.copy(error = "请填写书单标题") }
            return
        }
        if (s.selectedIds.isEmpty()) {
            _state.update { it.copy(error = "请至少选择一本收藏的书") }
            return
        }
        // Ids are strings, so sorting is lexicographic: a selection of "3" and "12" gives "12,3".
        val ids = s.selectedIds.sorted().joinToString(",")
        val postcard = """[postcard type="list"]$ids[/postcard]"""
        val desc = s.content.trim()
        // A description, if present, goes first, followed by a blank line and the shortcode.
        val content = if (desc.isNotBlank()) "$desc\n\n$postcard" else postcard
        viewModelScope.launch {
            val token = auth.token()
            if (token.isNullOrBlank()) {
                _state.update { it.copy(error = "请先登录后再发布") }
                return@launch
            }
            _state.update { it.copy(submitting = true, error = null) }
            // The fixed SHUDAN_CATEGORY is sent and s.category is ignored in this mode.
            runCatching { createPost(JmCreatePostRequest(s.title.trim(), content, SHUDAN_CATEGORY)) ?: error("发布失败，请稍后重试") }
                .onSuccess {
                    _state.update { it.copy(submitted = true, submitting = false) }
                }
                .onFailure { e -> _state.update { it.copy(submitting = false, error = e.message ?: "发布失败，请稍后重试") } }
        }
    }

    private fun submitHelp(s: PublishUiState) {
        // The QQ value needs at least 5 characters, all digits, so "12345" passes and "1234a"
        // fails, and other contact types skip this check.
        if (s.contactType == "qq" && (s.qq.length < 5 || !s.qq.all { it.isDigit() })) {
            _state.update { it.copy(error = "请填写正确的 QQ 号") }
            return
        }
        if (s.contactType == "email" && (!s.email.contains("@") || s.email.length < 5)) {
            _state.update { it.copy(error = "请填写正确的邮箱地址") }
            return
        }
        // At least one of the resource name or the extra text must be non-blank.
        if (s.bookName.isBlank() && s.helpContent.isBlank()) {
            _state.update { it.copy(error = "请至少填写资源名称或补充说明") }
            return
        }
        // The novel category additionally requires an author and a selected source type.
        if (s.helpCategory == "novel") {
            if (s.authorName.isBlank()) { _state.update { it.copy(error = "请填写作者/创作者") }; return }
            if (s.sourceType.isBlank()) { _state.update { it.copy(error = "请选择资源来源") }; return }
        }
        // This path fetches no token and sends the request without one.
        viewModelScope.launch {
            _state.update { it.copy(submitting = true, error = null) }
            // Blank optional fields become null rather than empty strings, while updateStatus and
            // helpCategory are passed through as they are and novelType is not trimmed. The call's
            // return value is ignored, so any call that does not throw counts as success.
            runCatching { api.jmCreateHelpMessage(
                JmCreateHelpRequest(
                    contactType = s.contactType,
                    qqNumber = s.qq.trim().ifBlank { null },
                    contactEmail = s.email.trim().ifBlank { null },
                    bookName = s.bookName.trim().ifBlank { null },
                    authorName = s.authorName.trim().ifBlank { null },
                    novelType = s.novelType.ifBlank { null },
                    updateStatus = s.updateStatus,
                    sourceType = s.sourceType.ifBlank { null },
                    sourceCustom = s.sourceCustom.trim().ifBlank { null },
                    helpContent = s.helpContent.trim().ifBlank { null },
                    helpCategory = s.helpCategory
                )
            ) }
                .onSuccess { _state.update { it.copy(submitted = true, submitting = false) } }
                .onFailure { e -> _state.update { it.copy(submitting = false, error = e.message ?: "提交失败，请稍后重试") } }
        }
    }

    /**
     * This clears only error, and a later failure writes a new message.
     */
    fun consumeError() = _state.update { it.copy(error = null) }
}
