package com.galdarix.app.feature.mycomments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarix.app.data.remote.JmMyComment
import com.galdarix.app.data.repository.AuthRepository
import com.galdarix.app.domain.usecase.GetMyCommentsUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class MyCommentsViewModel @Inject constructor(
    auth: AuthRepository,
    private val getMyComments: GetMyCommentsUseCase,
) : ViewModel() {

    /** null until the stored login state is read; false shows the login prompt. */
    val loggedIn: StateFlow<Boolean?> = auth.authState.map { it.loggedIn }.distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _comments = MutableStateFlow<List<JmMyComment>>(emptyList())
    val comments: StateFlow<List<JmMyComment>> = _comments.asStateFlow()

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    init {
        // 登录 / 登出后重新拉取；未登录时用例直接返回空列表
        viewModelScope.launch { loggedIn.collect { if (it != null) refresh() } }
    }

    fun refresh() {
        viewModelScope.launch {
            _loading.value = true
            _comments.value = getMyComments()
            _loading.value = false
        }
    }
}
