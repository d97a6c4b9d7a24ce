package com.galdarix.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 寄美屏颜色 token 集合。
 */
data class JimeiColors(
    val background: Color,
    val surface: Color,
    val surfaceAlt: Color,
    val chip: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val textOnAccent: Color,
    val accent: Color,
    val accentSoft: Color,
    val divider: Color,
    val success: Color,
    val successBg: Color,
    val dangerBg: Color,
    val reportBg: Color,
    val reportFg: Color,
    val disabled: Color,
    // 通知卡用到的奶油色族。
    val notifyBg: Color = Color(0xFFFDF6EC),
    val notifyBorder: Color = Color(0xFFE8D3B8),
    val notifyText: Color = Color(0xFF8A6231),
)
