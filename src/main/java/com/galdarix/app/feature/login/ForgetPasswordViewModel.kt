/*
 * Holds the reset-password flow as one StateFlow and runs the two repository calls in
 * viewModelScope. Each call is guarded by its own busy flag, so a second tap is ignored until the
 * first call returns.
 */
package com.galdarix.app.feature.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarix.app.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ForgetPasswordViewModel @Inject constructor(
    private val auth: AuthRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(ForgetPasswordUiState())
    val state: StateFlow<ForgetPasswordUiState> = _state.asStateFlow()

    /** 向邮箱发送重置密码验证码；空邮箱不发请求。 */
    fun sendResetCode(email: String) {
        if (_state.value.sendingCode) return
        // Whitespace-only emails fail here too and set an error without any request.
        if (email.isBlank()) {
            _state.update { it.copy(error = "请输入邮箱") }
            return
        }
        // error is cleared as the request starts, so a stale message disappears while sending.
        _state.update { it.copy(sendingCode = true, error = null) }
        viewModelScope.launch {
            auth.sendResetCode(email)
                .onSuccess { _state.update { it.copy(sendingCode = false, codeSent = true) } }
                .onFailure { e -> _state.update { it.copy(sendingCode = false, error = e.message) } }
        }
    }

    /** 用验证码设置新密码；任一字段为空不发请求。 */
    fun resetPassword(email: String, code: String, newPassword: String) {
        if (_state.value.loading) return
        // Email and code are checked with isBlank, but the password only with isEmpty, so a
        // password of spaces passes.
        if (email.isBlank() || code.isBlank() || newPassword.isEmpty()) {
            _state.update { it.copy(error = "请填写邮箱、验证码和新密码") }
            return
        }
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // Success sets done, which the screen watches to leave; failure puts the exception
            // message into error.
            auth.resetPassword(email, code, newPassword)
                .onSuccess { _state.update { it.copy(loading = false, done = true) } }
                .onFailure { e -> _state.update { it.copy(loading = false, error = e.message) } }
        }
    }
}
