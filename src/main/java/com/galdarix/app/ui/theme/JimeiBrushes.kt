package com.galdarix.app.ui.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** 预构造的渐变画刷。 */
object JimeiBrushes {
    /**
     * Same colors as ctaGradient, with the offsets written out: Offset.Infinite ends it at the
     * bottom-right of the area it fills.
     */
    val primaryGradient: Brush =
        Brush.linearGradient(
            colors = listOf(JimeiColorTokens.roseDeep, JimeiColorTokens.coral),
            start = Offset(0f, 0f),
            end = Offset.Infinite,
        )

    /**
     * With no offsets given, the gradient runs from the top-left to the bottom-right of the area
     * it fills.
     */
    val ctaGradient: Brush =
        Brush.linearGradient(
            colors = listOf(JimeiColorTokens.roseDeep, JimeiColorTokens.coral),
        )

    val coralGradient: Brush =
        Brush.linearGradient(
            colors = listOf(JimeiColorTokens.rose, JimeiColorTokens.coral),
        )

    val plumGradient: Brush =
        Brush.linearGradient(
            colors = listOf(JimeiColorTokens.plum, Color(0xFFB07A86)),
        )
}
