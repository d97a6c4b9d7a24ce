package com.galdarix.app.ui.theme

/**
 * 主题偏好模式。
 *  - [SYSTEM]：跟随系统明暗
 *  - [LIGHT]：固定浅色
 *  - [DARK]：固定深色
 */
enum class AppThemeMode { SYSTEM, LIGHT, DARK }
