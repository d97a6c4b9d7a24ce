/*
 * Backs the login page with one StateFlow. login and register validate their fields and then share
 * submit, which keeps a single request in flight and sets loggedIn on success. sendCode has its
 * own sendingCode flag and, on success, runs a per-second countdown in resendIn that blocks
 * resending.
 */
package com.galdarix.app.feature.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarix.app.data.remote.JmUser
import com.galdarix.app.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val auth: AuthRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state.asStateFlow()

    /** 账号密码登录；空字段不发请求。 */
    fun login(username: String, password: String) {
        if (username.isBlank() || password.isEmpty()) {
            _state.update { it.copy(error = "请输入用户名和密码") }
            return
        }
        submit { auth.login(username, password) }
    }

    /** 邮箱验证码注册，成功即已登录；昵称选填。 */
    fun register(email: String, code: String, username: String, password: String, displayName: String) {
        if (email.isBlank() || code.isBlank() || username.isBlank() || password.isEmpty()) {
            _state.update { it.copy(error = "请填写邮箱、验证码、用户名和密码") }
            return
        }
        submit { auth.register(username, password, email, code, displayName) }
    }

    /** 发送注册验证码，成功后按服务端的 resendAfter 倒计时，期间不能重发。 */
    fun sendCode(email: String) {
        // Returns early both while a send is running and during the countdown, matching the
        // disabled button on the screen.
        if (_state.value.sendingCode || _state.value.resendIn > 0) return
        if (email.isBlank()) {
            _state.update { it.copy(error = "请输入邮箱") }
            return
        }
        _state.update { it.copy(sendingCode = true, error = null) }
        viewModelScope.launch {
            auth.sendCode(email)
                .onSuccess { res ->
                    _state.update { it.copy(sendingCode = false) }
                    // With resendAfter = 3, resendIn goes 3, 2, 1 about a second apart and then 0;
                    // a value of 0 or less skips the loop. The loop runs in viewModelScope, so it
                    // stops if the view model is cleared.
                    for (left in res.resendAfter downTo 1) {
                        _state.update { it.copy(resendIn = left) }
                        delay(1000)
                    }
                    _state.update { it.copy(resendIn = 0) }
                }
                .onFailure { e -> _state.update { it.copy(sendingCode = false, error = e.message) } }
        }
    }

    private fun submit(call: suspend () -> Result<JmUser>) {
        // A second login or register while one is loading is dropped.
        if (_state.value.loading) return
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            call()
                .onSuccess { _state.update { it.copy(loading = false, loggedIn = true) } }
                .onFailure { e -> _state.update { it.copy(loading = false, error = e.message) } }
        }
    }
}
