package com.galdarix.app.ui.theme

/** 当前主题状态：只记录「模式」。 */
data class ThemeState(
    val mode: AppThemeMode = AppThemeMode.SYSTEM
)
