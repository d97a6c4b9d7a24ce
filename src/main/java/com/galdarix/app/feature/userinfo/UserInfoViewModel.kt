/*
 * Loads the signed-in user's profile when the view model is created and exposes it as a StateFlow
 * of UserInfoUiState. load reads the token from AuthRepository, calls jmMe with it, and writes
 * either the user or an error message into the state. consumeError clears the error once the UI
 * has shown it.
 */
package com.galdarix.app.feature.userinfo

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarix.app.data.remote.WordPressApi
import com.galdarix.app.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class UserInfoViewModel @Inject constructor(
    private val api: WordPressApi,
    private val auth: AuthRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(UserInfoUiState())
    val state: StateFlow<UserInfoUiState> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            val token = auth.token()
            if (token.isNullOrBlank()) {
                // With no token, no request is made. loading is also cleared here because the
                // state starts with loading true.
                _state.update { it.copy(loading = false, error = "请先登录") }
                return@launch
            }

            // Clearing error on each load lets a retry drop the old message, while any user
            // already loaded stays in place.
            _state.update { it.copy(loading = true, error = null) }
            // runCatching routes any exception from jmMe to onFailure. The generic message is used
            // only when the exception has no message of its own.
            runCatching { api.jmMe(token) }
                .onSuccess { user ->
                    _state.update { it.copy(loading = false, user = user) }
                }
                .onFailure { e ->
                    _state.update { it.copy(loading = false, error = e.message ?: "加载失败，请稍后重试") }
                }
        }
    }

    fun consumeError() {
        _state.update { it.copy(error = null) }
    }
}
