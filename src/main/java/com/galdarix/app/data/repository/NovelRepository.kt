package com.galdarix.app.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

// Preferences store that caches the hot search keywords.
internal val Context.hotCacheStore: DataStore<Preferences> by preferencesDataStore(name = "galdarix_search_cache")

/**
 * Renaming this key leaves previously stored keyword JSON unreadable under the new name.
 */
internal val KEY_HOT_KEYWORDS = stringPreferencesKey("hot_keywords_json")
