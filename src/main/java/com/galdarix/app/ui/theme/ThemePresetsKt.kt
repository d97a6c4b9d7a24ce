@file:JvmName("ThemePresetsKt")

package com.galdarix.app.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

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
