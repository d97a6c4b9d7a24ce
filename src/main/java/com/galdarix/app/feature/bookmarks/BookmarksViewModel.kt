/*
 * Keeps bookmark screen state as read-only StateFlows: the list, a loading flag and a one-shot
 * notice. refresh replaces the list from the sync use case; remove deletes remotely, then drops
 * the item locally; consumeNotice clears a shown notice.
 */
package com.galdarix.app.feature.bookmarks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarix.app.domain.model.Bookmark
import com.galdarix.app.domain.usecase.RemoveBookmarkUseCase
import com.galdarix.app.domain.usecase.SyncBookmarksUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class BookmarksViewModel @Inject constructor(
    private val syncBookmarks: SyncBookmarksUseCase,
    private val removeBookmark: RemoveBookmarkUseCase,
) : ViewModel() {

    // 仅在首次调用 refreshIfNeeded 时加载。
    private var loadedOnce = false

    private val _bookmarks = MutableStateFlow<List<Bookmark>>(emptyList())
    val bookmarks: StateFlow<List<Bookmark>> = _bookmarks.asStateFlow()

    /**
     * Starts true so the screen shows loading before the first refresh has even launched.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _notice = MutableStateFlow<String?>(null)
    val notice: StateFlow<String?> = _notice.asStateFlow()

    fun refreshIfNeeded() {
        if (loadedOnce) return
        // Set first, so a failed first load is not retried here; only refresh() loads again.
        loadedOnce = true
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            _loading.value = true
            // A failed sync empties the list instead of leaving stale items; loading is cleared
            // after either outcome.
            runCatching { syncBookmarks() }
                .onSuccess { _bookmarks.value = it }
                .onFailure { _bookmarks.value = emptyList() }
            _loading.value = false
        }
    }

    fun remove(id: String) {
        viewModelScope.launch {
            runCatching { removeBookmark(id) }
                .onSuccess {
                    // Runs only after the remote removal succeeds; drops every entry with that
                    // novelId, without re-syncing.
                    _bookmarks.update { list -> list.filter { it.novelId != id } }
                    _notice.value = "\u5df2\u53d6\u6d88\u6536\u85cf"
                }
                .onFailure {
                    _notice.value = "\u79fb\u9664\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
                }
        }
    }

    fun consumeNotice() {
        _notice.value = null
    }
}
