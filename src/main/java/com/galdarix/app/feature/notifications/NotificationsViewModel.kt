package com.galdarix.app.feature.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarix.app.data.remote.JmNotification
import com.galdarix.app.data.remote.WordPressApi
import com.galdarix.app.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class NotificationsViewModel @Inject constructor(
    private val api: WordPressApi,
    private val auth: AuthRepository,
) : ViewModel() {

    private val _notifications = MutableStateFlow<List<JmNotification>>(emptyList())
    val notifications: StateFlow<List<JmNotification>> = _notifications.asStateFlow()

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    init {
        refresh()
    }

    /** 拉取通知列表；未登录为空，401/403 时清掉失效的登录态 */
    fun refresh() {
        viewModelScope.launch {
            _loading.value = true
            val token = auth.token()
            _notifications.value = if (token.isNullOrBlank()) emptyList() else try {
                api.jmNotifications(token)
            } catch (e: Exception) {
                auth.handleAuthFailure(e)
                emptyList()
            }
            _loading.value = false
        }
    }
}
