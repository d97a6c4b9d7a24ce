package com.galdarix.app.ui.theme

import androidx.compose.runtime.Composable

/**
 * Getters read composition locals, so they work only inside composition and return the nearest
 * ProvideJimeiTheme values, otherwise the light defaults.
 */
object JimeiTheme {
    val colors: JimeiColors
        @Composable get() = LocalJimeiColors.current

    val gradients: JimeiGradients
        @Composable get() = LocalJimeiGradients.current
}
