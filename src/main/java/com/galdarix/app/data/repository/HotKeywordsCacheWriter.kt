/*
 * Serializes hot keywords to JSON under KEY_HOT_KEYWORDS, replacing any stored list; it is called
 * inside a DataStore edit block.
 */
package com.galdarix.app.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.google.gson.Gson
import com.galdarix.app.domain.model.HotKeyword

internal object HotKeywordsCacheWriter {
    fun write(prefs: MutablePreferences, list: List<HotKeyword>) {
        prefs[KEY_HOT_KEYWORDS] = Gson().toJson(list)
    }
}
