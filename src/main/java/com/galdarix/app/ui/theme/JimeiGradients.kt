package com.galdarix.app.ui.theme

import androidx.compose.ui.graphics.Brush

/**
 * 渐变 token。
 */
data class JimeiGradients(
    val primary: Brush,
    val cta: Brush,
    val coral: Brush,
    val plum: Brush,
)
