package com.galdarix.app.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color

/**
 * 主题预设集合：所有内置色板的注册中心。
 *
 * 每个主题是「整套颜色 + 渐变」的快照。
 */
object ThemePresets {

    /**
     * These IDs key every map and lookup below. An unknown ID gets the YANZHI palette and
     * gradients, is not dark, has no native scheme, and has no display name.
     */
    const val YANZHI = "yanzhi"
    const val MOYE = "moye"
    const val MOZHU = "mozhu"

    /**
     * 主题展示名（中文）。
     */
    val displayNames: Map<String, String> = mapOf(
        YANZHI to "胭脂",
        MOYE to "墨夜",
        MOZHU to "墨竹"
    )

    /**
     * 主题预览色板：每项 3 个代表色。
     */
    val previewSwatches: Map<String, List<Color>> = mapOf(
        YANZHI to listOf(Color(0xFFFBF5F3), Color(0xFFFFFFFF), Color(0xFFC06B73)),
        MOYE to listOf(Color(0xFF141416), Color(0xFF1C1C1F), Color(0xFFE093A0)),
        MOZHU to listOf(Color(0xFFF3F5F0), Color(0xFFFBFFFC), Color(0xFF4F7A5E))
    )

    /** 由主题 ID → JimeiColors。 */
    fun paletteOf(id: String): JimeiColors = when (id) {
        // Only MOYE maps to dark values, which must stay in step with isDark.
        MOYE -> DarkPalette
        MOZHU -> MozhuPalette
        else -> LightPalette
    }

    /** 由主题 ID → JimeiGradients。 */
    fun gradientsOf(id: String): JimeiGradients = when (id) {
        MOYE -> DarkGradients
        MOZHU -> MozhuGradients
        else -> LightGradients
    }

    /** 是否深色主题。 */
    fun isDark(id: String): Boolean = id == MOYE

    /** 胭脂/墨夜专用的 M3 ColorScheme，其余主题返回 null。 */
    fun nativeOf(id: String): ColorScheme? = when (id) {
        // MOZHU returns null, so its scheme is built from MozhuPalette.
        YANZHI -> LightColors
        MOYE -> DarkColors
        else -> null
    }
}
