/*
 * Keeps a paged ranking list for one ranking type and a chosen period, exposed as a read-only
 * StateFlow. init sets the type and then calls load, which resets the state to page 1 and fetches
 * on the IO dispatcher. loadMore appends the next page. Both store their coroutine in the shared
 * job. A failed fetch becomes an empty list, and any page with fewer than 20 items ends paging.
 */
package com.galdarix.app.feature.ranking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarix.app.data.repository.NovelRepository
import com.galdarix.app.domain.model.Novel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class RankingViewModel @Inject constructor(
    private val repo: NovelRepository,
) : ViewModel() {

    data class State(
        val loading: Boolean = true,
        val loadingMore: Boolean = false,
        val items: List<Novel> = emptyList(),
        val period: String = "week",
        val page: Int = 1,
        val hasMore: Boolean = true,
        val error: String? = null,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * Holds "download" until init replaces it; both load and loadMore read it for every request.
     */
    private var currentType = "download"

    // The load or next page in flight; a new period cancels it, so only its own answers land.
    private var job: Job? = null

    fun init(type: String, period: String = "week") {
        currentType = type
        load(period)
    }

    fun load(period: String) {
        // Replacing the whole State clears the items, the page and loadingMore together, so a
        // cancelled loadMore cannot leave its flag stuck on.
        _state.value = State(loading = true, period = period)
        job?.cancel()
        job = viewModelScope.launch {
            val items = withContext(Dispatchers.IO) {
                // A thrown error becomes an empty list, which shows no items and sets hasMore to
                // false because 0 is below 20.
                runCatching { repo.getRankings(currentType, period, 1) }.getOrDefault(emptyList())
            }
            // hasMore stays true only for a full page: 20 items keeps paging, while 7 items stops
            // it.
            _state.update {
                it.copy(
                    loading = false,
                    items = items,
                    page = 1,
                    hasMore = items.size >= 20,
                )
            }
        }
    }

    fun loadMore() {
        val s = _state.value
        // Returns while either fetch is running or after a short page, so at most one next-page
        // request is in flight.
        if (s.loadingMore || !s.hasMore || s.loading) return
        _state.update { it.copy(loadingMore = true) }
        job = viewModelScope.launch {
            // Uses the snapshot taken before launch: from page 1 it requests page 2, and the
            // update appends those items to the current list.
            val nextPage = s.page + 1
            val items = withContext(Dispatchers.IO) {
                runCatching { repo.getRankings(currentType, s.period, nextPage) }.getOrDefault(emptyList())
            }
            _state.update {
                it.copy(
                    loadingMore = false,
                    items = it.items + items,
                    page = nextPage,
                    hasMore = items.size >= 20,
                )
            }
        }
    }
}
