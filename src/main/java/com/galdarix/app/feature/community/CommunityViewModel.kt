package com.galdarix.app.feature.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarix.app.data.remote.WordPressApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class CommunityViewModel @Inject constructor(
    private val api: WordPressApi,
) : ViewModel() {

    private val _state = MutableStateFlow(CommunityUiState())
    val state: StateFlow<CommunityUiState> = _state.asStateFlow()

    /** Pull-to-refresh loading state — overlays the existing list rather than clearing it. */
    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    private var loadJob: Job? = null

    init {
        load()
    }

    fun selectTab(tab: CommunityTab) {
        // Reselecting the current tab does nothing. Use load(refresh = true) to reload it.
        if (_state.value.tab == tab) return
        _state.update { it.copy(tab = tab) }
        load()
    }

    fun load(refresh: Boolean = false) {
        // The tab is read once, before launching, so the request matches the tab at call time.
        val tab = _state.value.tab
        // A refresh keeps the current lists on screen. A full load clears them and shows loading
        // instead.
        if (refresh) _refreshing.value = true else _state.update { it.copy(loading = true, error = null, posts = emptyList(), helps = emptyList(), comments = emptyList()) }
        // Only the newest load may write: an earlier one, for another tab, is cancelled.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            runCatching {
                when (tab) {
                    CommunityTab.REVIEW, CommunityTab.SHUDAN -> {
                        val posts = api.jmPosts(category = tab.slug, orderby = "date", perPage = 20)
                        _state.update { it.copy(posts = posts) }
                    }
                    CommunityTab.HELP -> {
                        val pages = api.jmHelpMessages(perPage = 20)
                        _state.update { it.copy(helps = pages.items) }
                    }
                    CommunityTab.COMMENT -> {
                        val pages = api.jmLatestComments(perPage = 30)
                        _state.update { it.copy(comments = pages.items) }
                    }
                }
            }.onSuccess {
                _state.update { it.copy(loading = false) }
            }.onFailure { t ->
                // A cancelled load ends here and leaves the state to the load that replaced it.
                ensureActive()
                _state.update { it.copy(loading = false, error = t.message ?: "加载失败，请稍后重试") }
            }
            // This runs after either success or failure, so the refresh indicator always stops (a
            // cancelled load leaves it to the load that replaced it).
            _refreshing.value = false
        }
    }

    /**
     * Clearing the error lets the same message not be shown again.
     */
    fun consumeError() {
        _state.update { it.copy(error = null) }
    }
}
