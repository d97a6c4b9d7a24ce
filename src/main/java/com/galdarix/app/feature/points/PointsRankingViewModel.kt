/*
 * Loads a points ranking from the repository off the main thread and exposes it as one immutable
 * State through a StateFlow, alongside the user's rank and display name. init starts the first
 * load and separately reads the signed-in user's name once. refresh reloads while leaving the
 * current rows on screen. Each load ends in a single update that clears both the loading and
 * refreshing flags.
 */
package com.galdarix.app.feature.points

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarix.app.data.remote.JmPointsRankingEntry
import com.galdarix.app.data.repository.AuthRepository
import com.galdarix.app.data.repository.NovelRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update

@HiltViewModel
class PointsRankingViewModel @Inject constructor(
    private val repo: NovelRepository,
    private val auth: AuthRepository,
) : ViewModel() {

    data class State(
        val loading: Boolean = true,
        val refreshing: Boolean = false,
        val list: List<JmPointsRankingEntry> = emptyList(),
        val meRank: Int? = null,
        val myName: String? = null,
        val error: String? = null,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    fun init() {
        /**
         * loading starts true and only a finished load sets it false, so init calls after the
         * first result do nothing.
         */
        if (_state.value.loading) {
            viewModelScope.launch {
                // Only the first emitted auth state is read, so later sign-in changes never reach
                // myName; no user leaves it null.
                val me = auth.authState.firstOrNull()
                _state.update { it.copy(myName = me?.displayName) }
            }
            load(refreshing = false)
        }
    }

    fun refresh() = load(refreshing = true)

    private fun load(refreshing: Boolean) {
        if (!refreshing) {
            // myName is read once in init (it may already be in when this runs), so a new load keeps it.
            _state.value = State(loading = true, myName = _state.value.myName)
        } else {
            // The list and rank stay visible during a refresh; only a stale error is cleared.
            _state.update { it.copy(refreshing = true, error = null) }
        }
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                // Any thrown failure becomes null here, which keeps the rows and rank already shown
                // (none on a first load) and sets the retry message.
                runCatching { repo.getPointsRanking() }.getOrNull()
            }
            // update reads the latest state, so a myName written by init during the fetch is kept.
            _state.update {
                // meRank comes from any non-null result even when it is null, so a successful load
                // can clear an earlier rank.
                it.copy(
                    refreshing = false,
                    loading = false,
                    list = result?.list ?: it.list,
                    meRank = if (result != null) result.meRank else it.meRank,
                    error = if (result == null) "加载失败，下拉重试" else null
                )
            }
        }
    }
}
