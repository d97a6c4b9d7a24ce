package com.galdarix.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 寄美屏调色板。
 */
object JimeiColorTokens {
    // 文本
    val ink = Color(0xFF4A3540)         // 主文本
    val inkSoft = Color(0xFF6E5560)     // 次文本
    // 品牌
    val rose = Color(0xFFD98C92)
    /**
     * Start color of primaryGradient and ctaGradient; focusRing reuses its RGB at lower alpha.
     */
    val roseDeep = Color(0xFFC06B73)
    val coral = Color(0xFFE8B4A0)
    val plum = Color(0xFF7A4A5C)
    // 表面
    val paper = Color(0xFFFBF5F3)       // 页面背景（暖纸）
    val paper2 = Color(0xFFF4E9E6)      // 次级表面 / 胶囊底
    val blush = Color(0xFFF7E4E0)       // 浅粉表面
    // 描边 / 弱文
    val line = Color(0xFFEAD9D6)
    val muted = Color(0xFF8A727A)
    val disabled = Color(0xFFD8CCCA)
    // 强调 / 状态
    val accentOn = Color(0xFFFFFFFF)    // 强调色上的文字
    /**
     * Alpha 0x59 is 89 of 255, about 35% opacity, over roseDeep's RGB C06B73.
     */
    val focusRing = Color(0x59C06B73)   // 半透明焦点环
    val success = Color(0xFF6FAE8F)     // 成功文字
    val successBg = Color(0xFFE4F1EA)   // 成功浅底
    // 语义浅底
    val roseBg = Color(0xFFFBE9E9)      // 粉色浅底
    val neutralBg = Color(0xFFF7F6F6)   // 中性浅底
    val neutralLine = Color(0xFFEDEAE9) // 中性描边
    val neutralChip = Color(0xFFF2F1F1) // 中性筹码/道具底
    // 举报卡片填充
    val reportBg = Color(0xFFFDF3E4)    // 举报卡底
    val reportFg = Color(0xFFB5793F)    // 举报标签色
}
