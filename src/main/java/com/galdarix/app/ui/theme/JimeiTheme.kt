/*
 * Defines light and dark color palettes and gradient sets, and hands them to Compose through
 * static composition locals. ProvideJimeiTheme installs one palette and one gradient set around
 * its content. JimeiTheme.colors and JimeiTheme.gradients read whatever the nearest provider above
 * supplied. Because the locals are static, changing a provided value recomposes the whole provided
 * subtree, not just the readers.
 */
package com.galdarix.app.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object JimeiTheme {
    val colors: JimeiColors
        @Composable get() = LocalJimeiColors.current

    val gradients: JimeiGradients
        @Composable get() = LocalJimeiGradients.current
}

/**
 * Arguments are positional, so their order must match the parameter order of JimeiColors.
 */
val LightPalette = JimeiColors(
    Color(0xFFFBF5F3),
    Color(0xFFFBF5F3),
    Color(0xFFF4E9E6),
    Color(0xFFF2F1F1),
    Color(0xFF4A3540),
    Color(0xFF6E5560),
    Color(0xFF8A727A),
    Color.White,
    Color(0xFFC06B73),
    Color(0xFFF7E4E0),
    Color(0xFFEAD9D6),
    Color(0xFF6FAE8F),
    Color(0xFFE4F1EA),
    Color(0xFFFBE9E9),
    Color(0xFFFDF3E4),
    Color(0xFFB5793F),
    Color(0xFFD8CCCA),
    Color(0xFFFDF6EC),
    Color(0xFFE8D3B8),
    Color(0xFF8A6231),
)

/**
 * Uses the same positional order as LightPalette, so each slot keeps its role across themes.
 */
val DarkPalette = JimeiColors(
    Color(0xFF141416),
    Color(0xFF1C1C1F),
    Color(0xFF242428),
    Color(0xFF2B2B30),
    Color(0xFFECECEE),
    Color(0xFFB8B8BE),
    Color(0xFF8C8C94),
    Color(0xFF141416),
    Color(0xFFE093A0),
    Color(0xFF332629),
    Color(0xFF2E2E33),
    Color(0xFF7FC9A5),
    Color(0xFF1E332B),
    Color(0xFF3A2228),
    Color(0xFF3A2C1E),
    Color(0xFFE0A868),
    Color(0xFF3A3A3F),
    Color(0xFF332A1E),
    Color(0xFF4A3B27),
    Color(0xFFE0A868),
)

val LightGradients = JimeiGradients(
    primary = JimeiBrushes.primaryGradient,
    cta = JimeiBrushes.ctaGradient,
    coral = JimeiBrushes.coralGradient,
    plum = JimeiBrushes.plumGradient,
)

/**
 * Primary spells out start and end, but these equal the linearGradient defaults. All four brushes
 * therefore run from the top-left to the bottom-right of the drawn area.
 */
val DarkGradients = JimeiGradients(
    primary = Brush.linearGradient(
        colors = listOf(Color(0xFF9E5762), Color(0xFFB98676)),
        start = Offset(0f, 0f),
        end = Offset.Infinite,
    ),
    cta = Brush.linearGradient(listOf(Color(0xFF9E5762), Color(0xFFB98676))),
    coral = Brush.linearGradient(listOf(Color(0xFFA96770), Color(0xFFB98676))),
    plum = Brush.linearGradient(listOf(Color(0xFF5E3946), Color(0xFF8A5C66))),
)

/**
 * These defaults apply only when no ProvideJimeiTheme call sits above the reader, which always
 * gets the light theme in that case.
 */
internal val LocalJimeiColors: ProvidableCompositionLocal<JimeiColors> = staticCompositionLocalOf { LightPalette }
internal val LocalJimeiGradients: ProvidableCompositionLocal<JimeiGradients> = staticCompositionLocalOf { LightGradients }

@Composable
fun ProvideJimeiTheme(
    colors: JimeiColors,
    gradients: JimeiGradients,
    content: @Composable () -> Unit,
) {
    // A nested ProvideJimeiTheme overrides an outer one for its own content only.
    CompositionLocalProvider(
        LocalJimeiColors provides colors,
        LocalJimeiGradients provides gradients,
        content = content,
    )
}
