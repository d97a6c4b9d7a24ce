package com.galdarix.app.feature.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarix.app.domain.model.HotKeyword
import com.galdarix.app.domain.model.Novel
import com.galdarix.app.domain.usecase.GetCachedHotKeywordsUseCase
import com.galdarix.app.domain.usecase.GetHotKeywordsUseCase
import com.galdarix.app.domain.usecase.SearchNovelsUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 搜索页：热门搜索词 + 按关键词分页搜索帖子。 */
@HiltViewModel
class SearchViewModel @Inject constructor(
    private val searchUseCase: SearchNovelsUseCase,
    private val getHotKeywords: GetHotKeywordsUseCase,
    private val getCachedHotKeywords: GetCachedHotKeywordsUseCase,
) : ViewModel() {

    data class State(
        val query: String = "",
        val hotKeywords: List<HotKeyword> = emptyList(),
        /** 已提交的关键词；null 表示还没搜，页面显示热门搜索。 */
        val searchedQuery: String? = null,
        val results: List<Novel> = emptyList(),
        val loading: Boolean = false,
        val loadingMore: Boolean = false,
        val page: Int = 1,
        val hasMore: Boolean = false,
        val error: String? = null,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    private var searchJob: Job? = null

    init {
        loadHotKeywords()
    }

    private fun loadHotKeywords() {
        viewModelScope.launch {
            // 先显示缓存里的热词，再换成接口的新词；新词为空或请求失败时仓库给回的仍是缓存
            val cached = getCachedHotKeywords()
            if (cached.isNotEmpty()) _state.update { it.copy(hotKeywords = cached) }
            val fresh = getHotKeywords()
            if (fresh.isNotEmpty()) _state.update { it.copy(hotKeywords = fresh) }
        }
    }

    fun onQueryChange(query: String) = _state.update { it.copy(query = query) }

    /** 搜输入框里的词，或点中的热词（填进输入框再搜）。空白词不搜，回到热门搜索。 */
    fun search(query: String = _state.value.query) {
        // Only the newest search may write the results, so an earlier one still running is cancelled.
        searchJob?.cancel()
        val q = query.trim()
        if (q.isEmpty()) {
            _state.update { it.copy(query = query, searchedQuery = null, results = emptyList(), loading = false, loadingMore = false, hasMore = false, error = null) }
            return
        }
        _state.update { it.copy(query = query, searchedQuery = q, results = emptyList(), loading = true, loadingMore = false, page = 1, hasMore = false, error = null) }
        searchJob = viewModelScope.launch {
            runCatching { searchUseCase(q, 1) }
                .onSuccess { list ->
                    _state.update { it.copy(loading = false, results = list, hasMore = list.size >= PAGE_SIZE) }
                }
                .onFailure { e ->
                    if (e !is CancellationException) _state.update { it.copy(loading = false, error = e.message ?: "搜索失败") }
                }
        }
    }

    /** 列表滚到底时取下一页；不足一页（20 条）即为最后一页。 */
    fun loadMore() {
        val s = _state.value
        val q = s.searchedQuery ?: return
        if (s.loading || s.loadingMore || !s.hasMore) return
        _state.update { it.copy(loadingMore = true) }
        searchJob = viewModelScope.launch {
            val next = s.page + 1
            // A failed page ends paging; the results already shown stay.
            val list = runCatching { searchUseCase(q, next) }
                .getOrElse { if (it is CancellationException) throw it else emptyList() }
            _state.update {
                it.copy(loadingMore = false, results = it.results + list, page = next, hasMore = list.size >= PAGE_SIZE)
            }
        }
    }

    private companion object {
        /** SearchNovels 每页取 20 条。 */
        const val PAGE_SIZE = 20
    }
}
