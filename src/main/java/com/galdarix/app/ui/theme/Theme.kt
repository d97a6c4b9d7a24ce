/*
 * Defines two fixed Material 3 color schemes built from JimeiColorTokens, and GaldaRixTheme, the
 * composable that installs a theme for a subtree. GaldaRixTheme chooses colors and gradients from
 * darkTheme unless they are passed in. It then takes the ColorScheme from nativeColorScheme when
 * that is given, and otherwise derives one from colors through toColorScheme. Content is wrapped
 * first in MaterialTheme and then in ProvideJimeiTheme, so Material components and Jimei-aware
 * code both see a theme. ThemePresets.nativeOf returns one of the two fixed schemes, which matches
 * the type of the nativeColorScheme parameter.
 */
package com.galdarix.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** 胭脂（浅色）专属底层 ColorScheme。 */
val LightColors = lightColorScheme(
    primary = JimeiColorTokens.roseDeep,
    onPrimary = JimeiColorTokens.accentOn,
    primaryContainer = JimeiColorTokens.blush,
    onPrimaryContainer = JimeiColorTokens.roseDeep,
    secondary = JimeiColorTokens.rose,
    onSecondary = JimeiColorTokens.ink,
    secondaryContainer = JimeiColorTokens.blush,
    onSecondaryContainer = JimeiColorTokens.roseDeep,
    tertiary = JimeiColorTokens.coral,
    background = JimeiColorTokens.paper,
    onBackground = JimeiColorTokens.ink,
    surface = JimeiColorTokens.paper,
    onSurface = JimeiColorTokens.ink,
    surfaceVariant = JimeiColorTokens.paper2,
    onSurfaceVariant = JimeiColorTokens.muted,
    error = Color(0xFFB00020),
    outline = JimeiColorTokens.line
)

/** 墨夜专属底层 ColorScheme。 */
val DarkColors = darkColorScheme(
    primary = JimeiColorTokens.rose,
    onPrimary = JimeiColorTokens.ink,
    primaryContainer = Color(0xFF4A3340),
    onPrimaryContainer = JimeiColorTokens.rose,
    secondary = JimeiColorTokens.coral,
    secondaryContainer = Color(0xFF4A3340),
    onSecondaryContainer = JimeiColorTokens.coral,
    background = Color(0xFF2A1E24),
    onBackground = JimeiColorTokens.paper,
    surface = Color(0xFF33262D),
    onSurface = JimeiColorTokens.paper,
    surfaceVariant = Color(0xFF3E2E36),
    onSurfaceVariant = JimeiColorTokens.muted,
    outline = Color(0xFF5A454E)
)

/** 全局字体排版：Material 3 默认。 */
internal val appTypography = Typography()

/**
 * 把当前 JimeiColors 映射为 M3 ColorScheme，用于 MaterialTheme。
 */
private fun JimeiColors.toColorScheme(isDark: Boolean): ColorScheme {
    // Starting from the library default for the same brightness means roles not overwritten below,
    // such as the inverse colors, scrim and the tertiary container roles, keep Material defaults
    // that suit light or dark; isDark true starts from darkColorScheme().
    val base = if (isDark) darkColorScheme() else lightColorScheme()
    // A single accent fills primary, secondary and tertiary, so every accent role in Material
    // components shows the same color, and the surface container tiers reuse surface, surfaceAlt
    // and chip rather than adding new colors.
    return base.copy(
        primary = accent,
        onPrimary = textOnAccent,
        primaryContainer = accentSoft,
        onPrimaryContainer = accent,
        secondary = accent,
        onSecondary = textOnAccent,
        secondaryContainer = accentSoft,
        onSecondaryContainer = accent,
        tertiary = accent,
        onTertiary = textOnAccent,
        background = background,
        onBackground = textPrimary,
        surface = surface,
        onSurface = textPrimary,
        surfaceVariant = surfaceAlt,
        onSurfaceVariant = textSecondary,
        error = if (isDark) Color(0xFFE093A0) else Color(0xFFB00020),
        onError = if (isDark) Color(0xFF141416) else Color.White,
        outline = divider,
        outlineVariant = divider,
        surfaceContainer = surface,
        surfaceContainerHigh = surfaceAlt,
        surfaceContainerHighest = chip,
        surfaceContainerLow = surfaceAlt,
        surfaceContainerLowest = surface
    )
}

/**
 * 顶层主题 Composable：
 *   - 把当前 JimeiColors / Gradients 交给 [ProvideJimeiTheme]；
 *   - 同时把 M3 ColorScheme + Typography 提供给子树。
 */
@Composable
fun GaldaRixTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    colors: JimeiColors = if (darkTheme) DarkPalette else LightPalette,
    gradients: JimeiGradients = if (darkTheme) DarkGradients else LightGradients,
    nativeColorScheme: ColorScheme? = null,
    content: @Composable () -> Unit
) {
    // When nativeColorScheme is non-null, Material components take every color from it, while
    // colors still reaches Jimei-aware code through ProvideJimeiTheme below.
    val cs: ColorScheme = nativeColorScheme ?: colors.toColorScheme(darkTheme)
    // ProvideJimeiTheme runs inside MaterialTheme's content, so code under it can read both
    // MaterialTheme values and the Jimei colors and gradients.
    androidx.compose.material3.MaterialTheme(
        colorScheme = cs,
        typography = appTypography,
        content = {
            ProvideJimeiTheme(colors = colors, gradients = gradients, content = content)
        }
    )
}
