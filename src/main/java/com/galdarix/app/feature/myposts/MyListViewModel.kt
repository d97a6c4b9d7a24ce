package com.galdarix.app.feature.myposts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarix.app.data.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** 「我的」下的一张列表（我的文章、我的评论）：登录后拉取 [fetch] 的结果，登录 / 登出后重拉。 */
abstract class MyListViewModel<T>(auth: AuthRepository, private val fetch: suspend () -> List<T>) : ViewModel() {

    /** null until the stored login state is read; false shows the login prompt. */
    val loggedIn: StateFlow<Boolean?> = auth.authState.map { it.loggedIn }.distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _items = MutableStateFlow<List<T>>(emptyList())
    val items: StateFlow<List<T>> = _items.asStateFlow()

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    init {
        // 登录 / 登出后重新拉取；未登录时用例直接返回空列表
        viewModelScope.launch { loggedIn.collect { if (it != null) refresh() } }
    }

    fun refresh() {
        viewModelScope.launch {
            _loading.value = true
            _items.value = fetch()
            _loading.value = false
        }
    }
}
