/*
 * Models a theme choice as the system default, a preset id, or a custom accent with a tone, and
 * lists candidate accents.
 */
package com.galdarix.app.ui.theme

sealed interface ThemeChoice {

    data object System : ThemeChoice

    data class Preset(val id: String) : ThemeChoice

    data class Custom(val accentHex: String, val tone: Tone) : ThemeChoice

    enum class Tone {
        LIGHT,
        DARK,
        BLACK;

        /**
         * BLACK also counts as dark, so LIGHT is the only light tone.
         */
        val isDark: Boolean get() = this != LIGHT
    }

    companion object {
        val CANDIDATE_ACCENTS: List<Pair<String, String>> = listOf(
            "胭脂" to "#C06B73",
            "暖杏" to "#D9A06E",
            "墨竹" to "#4F7A5E",
            "晴空" to "#7FB2D9",
            "雾紫" to "#9B8AC4",
            "琥珀" to "#C9954A",
            "石墨" to "#8A8F98",
        )

        /**
         * A null value, or any value other than "LIGHT" or "DARK", maps to System.
         */
        fun migrateFromLegacy(mode: String?): ThemeChoice = when (mode) {
            "LIGHT" -> Preset(id = "yanzhi")
            "DARK" -> Preset(id = "moye")
            else -> System
        }
    }
}
