/*
 * Keeps a random per-install id and per-post view timestamps in one preferences DataStore, so this
 * device reports a post's view at most once a day. Callers check shouldReportView before reporting
 * and call markViewReported afterwards; the check records nothing by itself.
 */
package com.galdarix.app.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

internal val Context.telemetryDataStore: DataStore<Preferences> by preferencesDataStore(name = "galdarix_telemetry")
internal val DEVICE_ID = stringPreferencesKey("device_id")
/**
 * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
 */
internal const val VIEW_DEDUP_MS = 24 * 60 * 60 * 1000L

/**
 * Each post viewed gets its own timestamp key in the same store.
 */
internal fun viewKey(postId: String) =
    longPreferencesKey("last_view_at_$postId")

/** 设备标识 + 浏览阅读去重（1 天内同一设备只计一次） */
@Singleton
class DeviceIdentity @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    suspend fun deviceId(): String {
        val prefs = context.telemetryDataStore.data.first()
        // Once an id is stored, this returns without writing.
        prefs[DEVICE_ID]?.let { return it }
        // Dashes are stripped, so the id is 32 hex characters. Edits run one at a time, so callers
        // racing on a first launch all return the id that was stored first.
        val id = UUID.randomUUID().toString().replace("-", "")
        return context.telemetryDataStore.edit { if (it[DEVICE_ID] == null) it[DEVICE_ID] = id }[DEVICE_ID] ?: id
    }

    // Blocks the calling thread until the read, and on first use the write, finish.
    fun deviceIdBlocking(): String = runBlocking { deviceId() }

    /** 1 天内是否还应上报浏览 */
    suspend fun shouldReportView(postId: String): Boolean {
        val prefs = context.telemetryDataStore.data.first()
        val last = prefs[viewKey(postId)] ?: 0L
        val now = System.currentTimeMillis()
        // A missing key reads as 0, which always allows a report. If the last report was 23 hours
        // ago, the elapsed time is 82,800,000 ms, which is under the window, so the result is
        // false.
        return !(last > 0L && (now - last) < VIEW_DEDUP_MS)
    }

    suspend fun markViewReported(postId: String) {
        context.telemetryDataStore.edit {
            // Overwrites any earlier time, so the one-day window restarts here.
            it[viewKey(postId)] = System.currentTimeMillis()
        }
    }
}
