package com.galdarix.app.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate gives one DataStore per process for this file name.
 */
internal val Context.telemetryDataStore: DataStore<Preferences> by preferencesDataStore(name = "galdarix_telemetry")
internal val DEVICE_ID = stringPreferencesKey("device_id")
/**
 * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
 */
internal const val VIEW_DEDUP_MS = 24 * 60 * 60 * 1000L

internal fun viewKey(postId: String) =
    longPreferencesKey("last_view_at_$postId")
