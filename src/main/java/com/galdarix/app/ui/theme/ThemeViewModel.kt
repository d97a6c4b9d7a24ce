/*
 * Stores the app's theme selection in its own preferences DataStore and exposes it as state flows.
 * themeChoice turns the stored keys into a ThemeChoice and falls back to the legacy mode key when
 * no known choice is stored. themeState maps that choice to the older light, dark or system mode.
 * setChoice and setMode write the keys, and both flows pick the change up because they read
 * dataStore.data.
 */
package com.galdarix.app.ui.theme

import android.app.Application
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** 主题偏好单独一个文件：galdarix_theme。 */
private val Context.themeDataStore by preferencesDataStore(name = "galdarix_theme")

@HiltViewModel
class ThemeViewModel @Inject constructor(
    application: Application,
) : ViewModel() {

    private val dataStore: DataStore<Preferences> = application.themeDataStore

    // These keys are written only by the setters below, except K_LEGACY, which is only read here
    // during migration.
    private val K_CHOICE = stringPreferencesKey("theme_choice")
    private val K_PRESET = stringPreferencesKey("theme_preset_id")
    private val K_ACCENT = stringPreferencesKey("theme_custom_accent")
    private val K_TONE = stringPreferencesKey("theme_custom_tone")
    private val K_LEGACY = stringPreferencesKey("theme_mode")

    // The value is System until DataStore first emits, and upstream collection stops 5 s after the
    // last subscriber leaves. A stored tone that does not name an enum constant, such as "lite",
    // makes valueOf throw, and the result becomes LIGHT.
    val themeChoice: StateFlow<ThemeChoice> = dataStore.data
        .map { prefs ->
            when (prefs[K_CHOICE]) {
                "system" -> ThemeChoice.System
                "preset" -> ThemeChoice.Preset(prefs[K_PRESET] ?: "yanzhi")
                "custom" -> ThemeChoice.Custom(
                    accentHex = prefs[K_ACCENT] ?: "#C06B73",
                    tone = runCatching { ThemeChoice.Tone.valueOf(prefs[K_TONE] ?: "LIGHT") }
                        .getOrDefault(ThemeChoice.Tone.LIGHT),
                )
                // No or unknown choice stored: derive it from the old theme_mode value
                else -> ThemeChoice.migrateFromLegacy(prefs[K_LEGACY])
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), ThemeChoice.System)

    // Derived from themeChoice rather than read directly, so it follows the same migration and
    // defaults; a preset counts as dark only when ThemePresets.isDark says so.
    @Deprecated("请使用 themeChoice", ReplaceWith("themeChoice"))
    val themeState: StateFlow<ThemeState> = themeChoice
        .map { choice ->
            ThemeState(
                mode = when (choice) {
                    is ThemeChoice.Preset ->
                        if (ThemePresets.isDark(choice.id)) AppThemeMode.DARK else AppThemeMode.LIGHT
                    is ThemeChoice.Custom ->
                        if (choice.tone.isDark) AppThemeMode.DARK else AppThemeMode.LIGHT
                    ThemeChoice.System -> AppThemeMode.SYSTEM
                },
            )
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), ThemeState())

    // Only the keys for the chosen kind are written, so switching to System keeps any earlier
    // preset id, accent and tone stored.
    fun setChoice(choice: ThemeChoice) = viewModelScope.launch {
        dataStore.edit { p ->
            when (choice) {
                is ThemeChoice.System -> {
                    p[K_CHOICE] = "system"
                }
                is ThemeChoice.Preset -> {
                    p[K_CHOICE] = "preset"
                    p[K_PRESET] = choice.id
                }
                is ThemeChoice.Custom -> {
                    p[K_CHOICE] = "custom"
                    p[K_ACCENT] = choice.accentHex
                    p[K_TONE] = choice.tone.name
                }
            }
        }
    }

    @Deprecated("请使用 setChoice", ReplaceWith("setChoice(ThemeChoice)"))
    fun setMode(mode: AppThemeMode) = viewModelScope.launch {
        // A mode becomes a choice first: LIGHT maps to preset "yanzhi" and DARK to preset "moye".
        val choice = when (mode) {
            AppThemeMode.LIGHT -> ThemeChoice.Preset("yanzhi")
            AppThemeMode.DARK -> ThemeChoice.Preset("moye")
            AppThemeMode.SYSTEM -> ThemeChoice.System
        }
        // The choice here is only ever System or Preset, so the else branch writes nothing.
        dataStore.edit { p ->
            when (choice) {
                is ThemeChoice.System -> p[K_CHOICE] = "system"
                is ThemeChoice.Preset -> {
                    p[K_CHOICE] = "preset"
                    p[K_PRESET] = choice.id
                }
                else -> Unit
            }
        }
    }
}
