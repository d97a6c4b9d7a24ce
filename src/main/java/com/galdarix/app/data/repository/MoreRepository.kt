/*
 * Keeps a server-managed "more page" config cached in a Preferences DataStore and exposes it as a
 * flow of domain models. refresh reads the stored version and last fetch time, skips the call
 * inside the TTL unless forced, and then sends the cached version to the API. It writes the fetch
 * time, JSON and version in a single edit. config re-parses the stored JSON on every DataStore
 * emission.
 */
package com.galdarix.app.data.repository

import android.content.Context

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import com.galdarix.app.data.remote.DtoMapper
import com.galdarix.app.data.remote.JmMoreConfig
import com.galdarix.app.data.remote.LenientGson
import com.galdarix.app.data.remote.WordPressApi
import com.galdarix.app.domain.model.MoreConfig

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Keys live in file galdarix_more; renaming it drops the cached config.
 */
internal val Context.moreDataStore by preferencesDataStore(name = "galdarix_more")

// 后台托管的「更多页」配置;缓存缺失/损坏则回落默认。
// 拉取时带上已缓存的 version;30 分钟 TTL 内不重复请求。
@Singleton
class MoreRepository @Inject constructor(
    private val api: WordPressApi,
    @ApplicationContext private val context: Context
) {
    /** 磁盘缓存的配置流:未拉到过或解析失败则给默认。 */
    val config: Flow<MoreConfig> = context.moreDataStore.data.map { prefs ->
        readCached(prefs[KEY_JSON])
    }

    /** 后台刷新(IO):version 没变就站点回 unchanged,不覆盖磁盘;失败忽略(继续用旧/默认)。 */
    suspend fun refresh(force: Boolean = false): Unit = withContext(Dispatchers.IO) {
        val prefs = context.moreDataStore.data.first()
        // 0 means nothing is cached, so the server has no version to compare against.
        val curVer = prefs[KEY_VERSION] ?: 0
        val lastFetch = prefs[KEY_FETCHED_AT] ?: 0L
        // For example, with a last fetch at 10:00 and now 10:20, 20 minutes is under 30, so an
        // unforced call returns here.
        val now = System.currentTimeMillis()
        // 冷启 TTL:30 分钟内有过成功拉取且非强制刷新 → 本轮直接跳
        if (!force && lastFetch > 0 && now - lastFetch < TTL_MS) return@withContext

        // A thrown request or a null result returns without writing anything, so fetched_at stays
        // old and the next call retries.
        val dto = runCatching { api.jmMoreConfig(curVer) }.getOrNull() ?: return@withContext
        context.moreDataStore.edit { p ->
            p[KEY_FETCHED_AT] = now // 无论是否 unchanged 都记一次拉取,起 30 分钟门控
            // With curVer at 0, even an unchanged reply is stored, so a first fetch is kept.
            if (dto.unchanged && curVer > 0) return@edit
            // The whole DTO is stored so readCached can parse it back as JmMoreConfig.
            val json = runCatching { LenientGson.instance.toJson(dto) }.getOrNull() ?: return@edit
            p[KEY_JSON] = json
            p[KEY_VERSION] = dto.version
        }
    }

    /** 当前已缓存的配置版本(0 = 还没拉到过,走默认)。 */
    suspend fun cachedVersion(): Int = context.moreDataStore.data.first()[KEY_VERSION] ?: 0

    private fun readCached(json: String?): MoreConfig {
        if (json.isNullOrBlank()) return MoreConfig()
        val dto = runCatching {
            LenientGson.instance.fromJson(json, JmMoreConfig::class.java)
        }.getOrNull() ?: return MoreConfig()
        // A mapping failure also yields the default, so the flow keeps emitting.
        return runCatching { DtoMapper.toMoreConfig(dto, 81) }.getOrNull() ?: MoreConfig()
    }

    companion object {
        private val KEY_JSON = stringPreferencesKey("config_json")
        private val KEY_VERSION = intPreferencesKey("version")
        private val KEY_FETCHED_AT = longPreferencesKey("fetched_at")

        // 30 分钟内有过成功拉取就跳过
        private const val TTL_MS = 30 * 60 * 1000L
    }
}
