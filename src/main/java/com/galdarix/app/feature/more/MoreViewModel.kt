/*
 * Exposes the "more" screen's config, login flag and a refreshing flag that it owns. Construction
 * starts a non-forced refresh. Only forced refreshes raise the flag, and every refresh clears it
 * afterwards.
 */
package com.galdarix.app.feature.more

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarix.app.data.repository.AuthRepository
import com.galdarix.app.data.repository.MoreRepository
import com.galdarix.app.domain.model.MoreConfig
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 「更多」页 ViewModel：暴露配置、登录态与刷新状态。
 *
 * 行为分发由 [dispatcher] 统一承载。
 */
@HiltViewModel
class MoreViewModel @Inject constructor(
    private val repository: MoreRepository,
    auth: AuthRepository,
    val dispatcher: MoreActionDispatcher,
) : ViewModel() {

    /**
     * The upstream stays active for 5 seconds after the last collector leaves. Until the
     * repository emits, collectors see a default MoreConfig().
     */
    val config: StateFlow<MoreConfig> =
        repository.config.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            MoreConfig(),
        )

    /**
     * This starts as false, so a logged-in user reads as logged out until the auth state emits.
     */
    val isLoggedIn: StateFlow<Boolean> =
        auth.authState.map { it.loggedIn }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            false,
        )

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    init { refresh(force = false) }

    fun refresh(force: Boolean = true) {
        viewModelScope.launch {
            if (force) _isRefreshing.value = true
            // runCatching drops failures so that the reset below still runs, which means errors
            // are not surfaced.
            runCatching { repository.refresh(force = force) }
            _isRefreshing.value = false
        }
    }
}
