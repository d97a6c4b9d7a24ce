/*
 * Acts as a registry that turns a string theme ID into its palette, gradients, dark flag and
 * optional fixed Material scheme, with display names and three-color preview swatches for choosing
 * a theme. It also defines the Mozhu palette and gradients. paletteOf and gradientsOf send any ID
 * other than Moye or Mozhu to the light values, and nativeOf returns null for anything except
 * Yanzhi and Moye. These results line up with the darkTheme, colors, gradients and
 * nativeColorScheme parameters of GaldaRixTheme.
 */
package com.galdarix.app.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * 主题预设集合：所有内置色板的注册中心。
 *
 * 每个主题是「整套颜色 + 渐变」的快照。
 */
object ThemePresets {

    /**
     * These IDs key every map below and are the values every lookup matches. YANZHI is not matched
     * in paletteOf or gradientsOf and reaches the light values through else.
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
        // paletteOf("moye") gives DarkPalette, and an unrecognised ID such as "abc" falls through
        // to LightPalette.
        MOYE -> DarkPalette
        MOZHU -> MozhuPalette
        else -> LightPalette
    }

    /** 由主题 ID → JimeiGradients。 */
    fun gradientsOf(id: String): JimeiGradients = when (id) {
        // This follows the same branches as paletteOf, so a given ID always pairs its palette with
        // the matching gradients.
        MOYE -> DarkGradients
        MOZHU -> MozhuGradients
        else -> LightGradients
    }

    /** 是否深色主题。 */
    fun isDark(id: String): Boolean = id == MOYE

    /** 胭脂/墨夜专用的 M3 ColorScheme，其余主题返回 null。 */
    fun nativeOf(id: String): ColorScheme? = when (id) {
        // Mozhu gets null here, so GaldaRixTheme derives its scheme from MozhuPalette. Because
        // isDark is true only for MOYE, that derived scheme starts from the light default.
        YANZHI -> LightColors
        MOYE -> DarkColors
        else -> null
    }
}

/** 墨竹色板。 */
val MozhuPalette = JimeiColors(
    Color(0xFFF3F5F0),
    Color(0xFFFBFFFC),
    Color(0xFFEDF1EA),
    Color(0xFFE6EBE3),
    Color(0xFF28332C),
    Color(0xFF4E5C52),
    Color(0xFF7A8A7E),
    Color(0xFFFFFFFF),
    Color(0xFF4F7A5E),
    Color(0xFFDCE8DF),
    Color(0xFFD8E0D5),
    Color(0xFF5A8F70),
    Color(0xFFDFEDE4),
    Color(0xFFF2E7E4),
    Color(0xFFF7F0E2),
    Color(0xFF8A6A32),
    Color(0xFFC8D2C7),
    Color(0xFFF9F2E2),
    Color(0xFFE2D2B4),
    Color(0xFF7E5A28)
)

/** 墨竹专属渐变。 */
val MozhuGradients = JimeiGradients(
    Brush.linearGradient(listOf(Color(0xFF4F7A5E), Color(0xFF7FA98B))),
    Brush.linearGradient(listOf(Color(0xFF4F7A5E), Color(0xFF7FA98B))),
    Brush.linearGradient(listOf(Color(0xFF5E8A6E), Color(0xFF8FB79A))),
    Brush.linearGradient(listOf(Color(0xFF3A5744), Color(0xFF6E8F78)))
)
