/*
 * Backs the browse screen: it holds a paged novel list filtered either by a category or by a set
 * of tags, plus the chips and tag lists used to pick those filters. Each filter change follows the
 * same path: update the selection, call reset() to clear the paging state, then call load(), which
 * cancels any running request and fetches the next page. Categories and tags load asynchronously
 * at construction. An initial tag may arrive before the tags do, so it is kept pending and
 * resolved once they land.
 */
package com.galdarix.app.feature.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarix.app.data.remote.JmTag
import com.galdarix.app.domain.model.Novel
import com.galdarix.app.domain.usecase.GetCategoriesUseCase
import com.galdarix.app.domain.usecase.GetNovelListUseCase
import com.galdarix.app.domain.usecase.GetTagsUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class BrowseViewModel @Inject constructor(
    private val getList: GetNovelListUseCase,
    private val getCategories: GetCategoriesUseCase,
    private val getTags: GetTagsUseCase
) : ViewModel() {

    private val _novels = MutableStateFlow<List<Novel>>(emptyList())
    val novels: StateFlow<List<Novel>> = _novels.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _selectedCategory = MutableStateFlow<String?>(null)
    val selectedCategory: StateFlow<String?> = _selectedCategory.asStateFlow()

    /**
     * Shown until loadCategories succeeds with a non-empty result, and kept if that call fails.
     * Each Triple holds a slug, a label and a count, and a null slug means no category filter.
     */
    private val fallbackChips = listOf(
        Triple(null, "全部", -1),
        Triple("yqxs", "言情", -1),
        Triple("dmxs", "耽美", -1),
        Triple("wxxh", "武侠玄幻", -1)
    )

    private val _categoryChips = MutableStateFlow(fallbackChips)
    val categoryChips: StateFlow<List<Triple<String?, String, Int>>> = _categoryChips.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    // ── 标签筛选 ────────────────────────────────────────────────────────
    private val _tagMode = MutableStateFlow(false)
    val tagMode: StateFlow<Boolean> = _tagMode.asStateFlow()

    private val _tags = MutableStateFlow<List<JmTag>>(emptyList())
    val tags: StateFlow<List<JmTag>> = _tags.asStateFlow()

    /** 标签排序：true = 随机打乱、false = 保持接口返回的原始顺序。 */
    private val _tagRandomSort = MutableStateFlow(true)
    val tagRandomSort: StateFlow<Boolean> = _tagRandomSort.asStateFlow()

    private val _tagExpanded = MutableStateFlow(false)
    val tagExpanded: StateFlow<Boolean> = _tagExpanded.asStateFlow()

    /** 经排序（随机/原始顺序）后的展示列表，供 UI 直接渲染。 */
    private val _displayTags = MutableStateFlow<List<JmTag>>(emptyList())
    val displayTags: StateFlow<List<JmTag>> = _displayTags.asStateFlow()

    /** 当前选中的标签 slug 集合（多选）。 */
    private val _selectedTags = MutableStateFlow<Set<String>>(emptySet())
    val selectedTags: StateFlow<Set<String>> = _selectedTags.asStateFlow()

    /** 已选标签的**中文名**列表（供条件栏展示），未匹配到名称时用 slug。 */
    val selectedTagNames: StateFlow<List<String>> =
        combine(_selectedTags, _tags) { sel, all ->
            sel.map { slug -> all.firstOrNull { t -> t.slug == slug }?.name ?: slug }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * 传入的初始标签可能早于标签列表异步加载完成：
     *  - 此时 _tags 为空，applyInitialTag 无法即时解析 slug，需要 pending 兜底；
     *  - _tags 加载后回填 pending，若解析出不同的 slug 则 reset + load。
     */
    private var pendingTag: String? = null

    /**
     * Working copy of the category, mirrored into _selectedCategory; load() snapshots it and
     * compares it again when the response returns.
     */
    private var category: String? = null
    /**
     * Next page to request; it only advances when a response adds at least one new novel.
     */
    private var page = 1
    private var canLoadMore = true
    /**
     * Only the latest load may finish; starting a new one cancels this job.
     */
    private var loadJob: Job? = null
    /**
     * load() refuses any page above this, so at most 50 pages are appended per filter.
     */
    private val maxPages = 50

    init {
        // The first load runs with no category or tags, before either list has arrived.
        load(); loadCategories(); loadTags()
    }

    private fun loadTags() {
        viewModelScope.launch {
            // A failure is ignored, so _tags stays empty and currentTagParam keeps sending slugs.
            runCatching { getTags() }.onSuccess { list ->
                _tags.value = list
                applyTagSort()
                // 有 pending 再回填：应对标签列表未就绪时传入的初始标签
                pendingTag?.let { pending ->
                    pendingTag = null
                    val slug = resolveTagSlug(pending)
                    // An unchanged result means the input was already a slug or matched nothing,
                    // so the selection set in applyInitialTag stands and no reload is needed.
                    if (slug != pending) {
                        // 已能从真实列表匹配到 slug，触发一次加载
                        _selectedTags.value = setOf(slug)
                        reset()
                        load()
                    }
                }
            }
        }
    }

    /** 依当前排序模式重算展示列表（不影响选中态）。 */
    private fun applyTagSort() {
        _displayTags.value = if (_tagRandomSort.value)
            // shuffled() yields a new list, so _tags keeps the order the API returned.
            _tags.value.shuffled() else _tags.value
    }

    /**
     * 按外部传入的标签初始化：传入的可能是「中文标签名」也可能是 slug。
     * 切到标签模式 + 收起标签条 + 选中该标签 + 清掉分类，然后重置并按标签拉取。
     */
    fun applyInitialTag(tagNameOrSlug: String) {
        if (tagNameOrSlug.isBlank()) return
        // Kept even when it resolves now, so loadTags can re-resolve it if the tags were not
        // loaded yet.
        pendingTag = tagNameOrSlug
        _tagMode.value = true
        _tagExpanded.value = false
        // With _tags still empty, resolveTagSlug returns the input as is, which may be a display
        // name.
        _selectedTags.value = setOf(resolveTagSlug(tagNameOrSlug))
        category = null
        _selectedCategory.value = null
        reset(); load()
    }

    /**
     * 从已加载的标签表里取用于 API 的中文 `tag` 参数（逗号分隔）。
     * 任一 slug 未命中名称时整体退回 slug。
     */
    private fun currentTagParam(): String? {
        val slugs = _selectedTags.value
        if (slugs.isEmpty()) return null
        val nameBySlug = _tags.value
            .mapNotNull { t -> t.slug?.let { it to (t.name ?: "") } }
            .toMap()
        // Example: with {a, b} selected, a named "X" and b named "", only one name is picked, so
        // the function returns "a,b".
        val picked = slugs.mapNotNull { s -> nameBySlug[s].takeIf { !it.isNullOrBlank() } }
        return if (picked.size == slugs.size) picked.joinToString(",") else slugs.joinToString(",")
    }

    private fun resolveTagSlug(input: String): String {
        // Accepts either a slug or a display name, and the first tag matching either wins.
        val byName = _tags.value.firstOrNull { it.slug == input || it.name == input }
        return byName?.slug ?: input
    }

    /** 关闭随机，改用接口返回的原始顺序。 */
    fun setTagSortByCount() {
        // Returns early when random sort is already off, so the list is not recomputed.
        if (!_tagRandomSort.value) return
        _tagRandomSort.value = false
        applyTagSort()
    }

    /** 切「随机」并重新洗牌。 */
    fun reshuffleTags() {
        _tagRandomSort.value = true
        applyTagSort()
    }

    /** 点选/取消某个标签，清掉分类并刷新列表。slug 空值会被忽略。 */
    fun toggleTag(slug: String?) {
        if (slug.isNullOrBlank()) return
        val cur = _selectedTags.value.toMutableSet()
        // add() returns false when the slug is already selected, so a second tap removes it.
        if (!cur.add(slug)) cur.remove(slug)
        _selectedTags.value = cur
        category = null; _selectedCategory.value = null
        reset(); load()
    }

    /**
     * Returns early when no tag is selected, so there is no needless reload.
     */
    fun clearTags() { if (_selectedTags.value.isEmpty()) return
        _selectedTags.value = emptySet(); reset(); load() }
    fun toggleTagExpanded() { _tagExpanded.value = !_tagExpanded.value }

    fun switchMode(toTagMode: Boolean) {
        if (_tagMode.value == toTagMode) return
        _tagMode.value = toTagMode
        _tagExpanded.value = false
        if (toTagMode) {
            category = null; _selectedCategory.value = null
        } else {
            // Leaving tag mode also drops the tag selection, while entering it keeps any selected
            // tags.
            category = null; _selectedCategory.value = null; _selectedTags.value = emptySet()
        }
        reset(); load()
    }

    private fun loadCategories() {
        viewModelScope.launch {
            runCatching { getCategories() }.onSuccess { cats ->
                if (cats.isNotEmpty()) {
                    // The null-slug "全部" chip is always prepended. Each label falls back from name
                    // to slug to "分类".
                    _categoryChips.value = listOf(Triple(null, "全部", -1)) +
                        cats.map { Triple(it.slug, it.name ?: it.slug ?: "分类", it.count) }
                }
            }
        }
    }

    fun setCategory(cat: String?) {
        // Selecting the current category again returns early, so the list does not reload.
        if (category == cat) return
        category = cat; _selectedCategory.value = cat
        _selectedTags.value = emptySet()
        reset(); load()
    }

    /**
     * Clears the error and requests the same page again, because page was not advanced on failure.
     */
    fun retry() { _error.value = null; load() }

    fun refresh() { _refreshing.value = true; reset(); load() }

    /**
     * Clears _loading because the cancelled job stops before it can reset that flag itself.
     */
    private fun reset() {
        page = 1; canLoadMore = true; _novels.value = emptyList()
        _error.value = null; _loading.value = false
    }

    fun load() {
        if (!canLoadMore) return
        // Example: after 50 pages, page is 51, so paging stops here without a request.
        if (page > maxPages) { canLoadMore = false; return }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _loading.value = true; _error.value = null
            // These filters are captured before the request so the response can be checked against
            // the selection at that time.
            val requestCategory = category
            val requestTags = _selectedTags.value
            val requestTag = currentTagParam()
            runCatching { getList(page, requestCategory, requestTag) }
                .onSuccess { list ->
                    // Compared by the selected slugs: the tag list arriving meanwhile turns the
                    // same selection's param from slugs into names.
                    if (requestCategory != category || requestTags != _selectedTags.value) return@onSuccess
                    // distinctBy keeps the first copy of each id, so duplicates from overlapping
                    // pages are dropped.
                    val merged = (_novels.value + list).distinctBy { it.id }
                    // An empty page, or one that adds no new novel, ends paging. Otherwise the page
                    // is appended and the page number advances.
                    if (list.isEmpty()) canLoadMore = false
                    else if (merged.size == _novels.value.size) canLoadMore = false
                    else { _novels.value = merged; page++ }
                }
                .onFailure { e ->
                    if (e !is CancellationException && requestCategory == category)
                        // The error is suppressed if the category changed while the request ran.
                        _error.value = e.message ?: "加载失败"
                }
            // A cancelled job stops here: the newer load owns the loading and refreshing flags.
            ensureActive()
            _loading.value = false
            _refreshing.value = false
        }
    }
}
