/*
 * Backs the "mine" screen by exposing bookmarks, unread notification count, check-in status, a
 * pending app update and an avatar-upload flag as StateFlows, all filled from use cases,
 * repositories, DAOs and the WordPress API inside viewModelScope. Construction runs refresh() and
 * then reloads unread count, check-in and bookmarks on every authState emission, so login and
 * logout reset them. CheckinState.message also carries one-shot result texts for profile, update
 * and cache actions, which the UI clears through consumeCheckinMessage. Status refreshes share one
 * tracked Job so that a check-in can cancel a stale read.
 */
package com.galdarix.app.feature.mine

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coil.Coil
import com.galdarix.app.data.local.JumpHistoryDao
import com.galdarix.app.data.local.PostCacheDao
import com.galdarix.app.data.remote.JmAppVersion
import com.galdarix.app.data.remote.WordPressApi
import com.galdarix.app.data.repository.AuthRepository
import com.galdarix.app.data.repository.AuthState
import com.galdarix.app.data.repository.InstallOutcome
import com.galdarix.app.data.repository.UpdateRepository
import com.galdarix.app.domain.model.Bookmark
import com.galdarix.app.domain.usecase.DoCheckinUseCase
import com.galdarix.app.domain.usecase.GetCheckinStatusUseCase
import com.galdarix.app.domain.usecase.SyncBookmarksUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class MineViewModel @Inject constructor(
    private val syncBookmarks: SyncBookmarksUseCase,
    private val auth: AuthRepository,
    private val getCheckinStatus: GetCheckinStatusUseCase,
    private val doCheckinUseCase: DoCheckinUseCase,
    private val updateRepo: UpdateRepository,
    private val cacheDao: PostCacheDao,
    private val historyDao: JumpHistoryDao,
    private val api: WordPressApi,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    private val _bookmarks = MutableStateFlow<List<Bookmark>>(emptyList())
    val bookmarks: StateFlow<List<Bookmark>> = _bookmarks.asStateFlow()

    /**
     * Starts true and is cleared only by refresh(), so refreshBookmarks() never changes this flag.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    // 未读通知数
    private val _unreadCount = MutableStateFlow(0)
    val unreadCount: StateFlow<Int> = _unreadCount.asStateFlow()

    /**
     * Holds AuthState() until the first upstream value and keeps the upstream alive for 5 seconds
     * after the last subscriber leaves; the init collector reads auth.authState directly instead.
     */
    val authState: StateFlow<AuthState> =
        auth.authState.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AuthState())

    /**
     * loading blocks repeated doCheckin calls while one runs; message is a transient text that
     * consumeCheckinMessage clears and a new check-in resets.
     */
    data class CheckinState(
        val todayChecked: Boolean = false,
        val streak: Int = 0,
        val points: Int = 0,
        val totalDays: Int = 0,
        val loading: Boolean = false,
        val message: String? = null
    )
    private val _checkin = MutableStateFlow(CheckinState())
    val checkin: StateFlow<CheckinState> = _checkin.asStateFlow()

    // 更新检查结果：非 null 表示有新版本
    private val _update = MutableStateFlow<JmAppVersion?>(null)
    val update: StateFlow<JmAppVersion?> = _update.asStateFlow()

    init {
        refresh()
        // 登录态变化（登录/登出）时，重新拉未读 & 签到 & 收藏
        viewModelScope.launch {
            auth.authState.collect {
                refreshUnread()
                refreshCheckin()
                refreshBookmarks()
            }
        }
    }

    // 收藏同步（独立于整体 loading）
    fun refreshBookmarks() {
        viewModelScope.launch {
            // A failed sync empties the list instead of keeping the previous bookmarks.
            runCatching { syncBookmarks() }
                .onSuccess { _bookmarks.value = it }
                .onFailure { _bookmarks.value = emptyList() }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            runCatching { syncBookmarks() }
                .onSuccess { _bookmarks.value = it }
                .onFailure { _bookmarks.value = emptyList() }
            // Runs after either outcome because runCatching swallows the exception, so the spinner
            // always stops.
            _loading.value = false
        }
        refreshCheckin()
    }

    /** 拉取未读通知数；未登录清零 */
    fun refreshUnread() {
        viewModelScope.launch {
            val token = auth.token()
            // No token means no request: the count drops to 0 at once.
            if (token.isNullOrBlank()) { _unreadCount.value = 0; return@launch }
            // Any thrown error also yields 0 rather than keeping the old count.
            _unreadCount.value = runCatching { api.jmNotificationsUnread(token).count }.getOrDefault(0)
        }
    }

    /** 标记全部已读 */
    fun markNotificationsRead() {
        viewModelScope.launch {
            val token = auth.token()
            if (token.isNullOrBlank()) return@launch
            runCatching { api.jmNotificationsRead(token) }
            // 无论请求成败都清零；下次 refreshUnread 会重新拉取
            _unreadCount.value = 0
        }
    }

    /** The status refresh in flight: a newer one or a check-in replaces it, so its late answer can't undo a check-in. */
    private var checkinRefresh: Job? = null

    fun refreshCheckin() {
        // Cancelling first leaves at most one status read in flight.
        checkinRefresh?.cancel()
        checkinRefresh = viewModelScope.launch {
            // A failed or null status leaves the state untouched; on success only the four status
            // fields are copied, so loading and message survive.
            runCatching { getCheckinStatus() }.getOrNull()?.let { s ->
                _checkin.update {
                    it.copy(
                        todayChecked = s.todayChecked,
                        streak = s.streak,
                        points = s.points,
                        totalDays = s.totalDays
                    )
                }
            }
        }
    }

    fun doCheckin() {
        // Both flags are read on the calling thread before launching, so a completed or running
        // check-in turns further taps into no-ops.
        if (_checkin.value.loading || _checkin.value.todayChecked) return
        checkinRefresh?.cancel()
        viewModelScope.launch {
            _checkin.update { it.copy(loading = true, message = null) }
            runCatching { doCheckinUseCase() }
                .onSuccess { r ->
                    if (r != null && r.checked) {
                        _checkin.update {
                            it.copy(
                                loading = false,
                                todayChecked = true,
                                streak = r.streak,
                                points = r.points,
                                totalDays = r.totalDays,
                                message = "签到成功 +${r.reward} 积分，连续 ${r.streak} 天"
                            )
                        }
                    } else {
                        // 今日已签到 → 直接标记为已签到，避免停留在"立即签到"
                        _checkin.update {
                            it.copy(loading = false, todayChecked = true, message = "今天已签到过啦")
                        }
                    }
                }
                .onFailure {
                    // 接口失败不切换 todayChecked，按钮仍可点重试
                    _checkin.update { it.copy(loading = false, message = "签到失败，请稍后重试") }
                }
        }
    }

    /**
     * Called by the UI after showing a message so it is not shown again.
     */
    fun consumeCheckinMessage() = _checkin.update { it.copy(message = null) }

    // 上传头像
    private val _avatarUploading = MutableStateFlow(false)
    val avatarUploading: StateFlow<Boolean> = _avatarUploading.asStateFlow()
    fun uploadAvatar(bytes: ByteArray) {
        // Ignores a second upload while one runs; the flag is reset after either Result branch.
        if (_avatarUploading.value) return
        viewModelScope.launch {
            _avatarUploading.value = true
            val r = auth.uploadAvatar(bytes)
            r.onSuccess { _checkin.update { s -> s.copy(message = "头像已更新") } }
               .onFailure { e -> _checkin.update { it.copy(message = e.message ?: "头像上传失败") } }
            _avatarUploading.value = false
        }
    }

    // 修改昵称
    fun updateNickname(name: String) {
        // Blank names are dropped without any message.
        if (name.isBlank()) return
        viewModelScope.launch {
            auth.updateProfile(name)
                .onSuccess { _checkin.update { s -> s.copy(message = "昵称已更新") } }
                .onFailure { e -> _checkin.update { it.copy(message = e.message ?: "昵称修改失败") } }
        }
    }

    fun logout() { viewModelScope.launch { auth.logout() } }

    // 检查更新：有新版本 → 写入 update；否则提示已是最新
    fun checkUpdate() {
        viewModelScope.launch {
            // Both an exception and a null result fall through to the "already latest" message.
            val info = runCatching { updateRepo.checkVersion() }.getOrNull()
            if (info != null) {
                _update.value = info
            } else {
                _checkin.update { it.copy(message = "已是最新版本") }
            }
        }
    }

    /** 更新弹窗：下载安装 / 以后再说 / 忽略此版本 */
    fun updateActionDownload() {
        val info = _update.value ?: return
        // Cleared before the launch so the dialog closes at once; info keeps the version for the
        // download.
        _update.value = null
        viewModelScope.launch {
            _checkin.update { it.copy(message = "正在下载更新…") }
            // An exception during download or install is mapped to DownloadFailed, so every path
            // reaches one of the four branches.
            when (runCatching { updateRepo.downloadAndInstall(info.apkUrl ?: "") }.getOrDefault(InstallOutcome.DownloadFailed)) {
                InstallOutcome.Launched -> Unit // 已唤起系统安装器
                // Because _update was already cleared, a retry after granting the permission must
                // go through checkUpdate again to bring the dialog back.
                InstallOutcome.NeedInstallPermission -> {
                    _checkin.update { it.copy(message = "请先允许「安装未知应用」，再重新点击更新") }
                    updateRepo.openInstallPermissionSettings()
                }
                InstallOutcome.InstallFailed ->
                    _checkin.update { it.copy(message = "安装包已下载，但无法启动安装器") }
                InstallOutcome.DownloadFailed ->
                    _checkin.update { it.copy(message = "下载失败，请稍后重试") }
            }
        }
    }
    /**
     * Only hides the dialog; nothing is stored, so the next checkUpdate can offer the same
     * version.
     */
    fun updateActionLater() { _update.value = null }
    fun updateActionIgnore() {
        viewModelScope.launch {
            // The stored version code is written with errors ignored, and the dialog is cleared
            // whether or not that succeeds.
            _update.value?.let { runCatching { updateRepo.setIgnored(it.versionCode) } }
            _update.value = null
        }
    }

    fun clearCache() {
        viewModelScope.launch {
            // Each clearing step has its own runCatching so one failure doesn't skip the rest, and
            // the message shows regardless.
            runCatching { cacheDao.clear() }
            runCatching { historyDao.clearAll() }
            // Clears both the memory and disk caches of Coil's shared image loader; either may be
            // absent, in which case it is skipped.
            runCatching { Coil.imageLoader(context).memoryCache?.clear(); Coil.imageLoader(context).diskCache?.clear() }
            _checkin.update { it.copy(message = "缓存已清理") }
        }
    }
}
