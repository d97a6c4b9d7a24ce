/*
 * Drives the home screen state. On creation it shows any cached feed at once and skips the network
 * while that cache is younger than CACHE_FRESH_MS; otherwise it fetches through load(). Three
 * StateFlows carry the feed resource, a pull-to-refresh flag and an optional banner text, and only
 * this class writes them. A failed fetch never replaces a feed that is already shown.
 */
package com.galdarix.app.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdarix.app.data.remote.WordPressApi
import com.galdarix.app.domain.model.HomeFeed
import com.galdarix.app.domain.usecase.GetCachedHomeFeedUseCase
import com.galdarix.app.domain.usecase.GetHomeFeedUseCase
import com.galdarix.app.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 缓存 5 分钟内视为"新鲜"，不强制回源。 */
internal const val CACHE_FRESH_MS = 5 * 60 * 1000L

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val getHomeFeed: GetHomeFeedUseCase,
    private val getCachedHomeFeed: GetCachedHomeFeedUseCase,
    private val api: WordPressApi
) : ViewModel() {

    private val _uiState = MutableStateFlow<Resource<HomeFeed>>(Resource.Loading)
    val uiState: StateFlow<Resource<HomeFeed>> = _uiState.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    private val _bannerText = MutableStateFlow<String?>(null)
    val bannerText: StateFlow<String?> = _bannerText.asStateFlow()

    init {
        // 1) 有缓存则立即展示（秒开），不显示 loading
        viewModelScope.launch {
            // A failing cache read becomes null, so init falls through to load() with Loading
            // still shown. For example, a cache written 3 minutes ago gives 180000 < 300000, so no
            // network request is made.
            runCatching { withContext(Dispatchers.IO) { getCachedHomeFeed() } }.getOrNull()
                ?.let { cached ->
                    _uiState.value = Resource.Success(cached.feed)
                    // 缓存新鲜时不回源，下拉刷新才重新加载
                    if (System.currentTimeMillis() - cached.cachedAt < CACHE_FRESH_MS) return@launch
                }
            // 2) 再发起网络：有缓存时静默刷新，控制失败策略以避免覆盖已展示内容
            load()
        }
        // Launched separately from the feed coroutine, so the banner loads whether or not the
        // cache was fresh.
        loadBanner()
    }

    // 活跃置顶公告（失败不影响首页)
    private fun loadBanner() {
        viewModelScope.launch {
            val v = runCatching { withContext(Dispatchers.IO) { api.jmAppVersion() } }.getOrNull()
            // The banner is null unless it is enabled and its text is non-blank, and also null
            // when the request fails.
            _bannerText.value = v?.banner
                ?.takeIf { it.enabled && !it.text.isNullOrBlank() }
                ?.text
        }
    }

    fun load(refresh: Boolean = false) {
        // A refresh keeps the current content and only raises the flag. A plain load switches to
        // Loading only when no feed is shown.
        if (refresh) {
            _refreshing.value = true
        } else if (_uiState.value !is Resource.Success) {
            _uiState.value = Resource.Loading
        }
        viewModelScope.launch {
            val result = runCatching { withContext(Dispatchers.IO) { getHomeFeed() } }
            result
                .onSuccess { newFeed ->
                    // 避免同一份数据反复写入 uiState，导致 Coil 不必要地刷新
                    if (_uiState.value != Resource.Success(newFeed)) {
                        _uiState.value = Resource.Success(newFeed)
                    }
                }
                .onFailure {
                    // 有已展示数据时不覆盖（避免整体闪成错误)
                    if (_uiState.value !is Resource.Success) {
                        _uiState.value = Resource.Error(it.message ?: "加载失败")
                    }
                }
            // Cleared after both outcomes, because runCatching keeps the exception inside the
            // coroutine.
            _refreshing.value = false
        }
    }
}
