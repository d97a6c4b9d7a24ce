/*
 * Shows a modal bottom sheet where the user picks the app theme: follow the system, tap one of the
 * preset cards, or build a custom theme from an accent color and a light, dark or black base tone.
 * The sheet stores no choice itself. Every tap, and every edit of the hex field, builds a
 * ThemeChoice at once and passes it to onSelect. The caller's value comes back in as current and
 * decides which row, card or dot is highlighted. ThemeSheet keeps only the custom section's local
 * state (open flag, accent text, tone). RowItem, PresetCard and parseColor are stateless helpers
 * it calls while composing.
 */
package com.galdarix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galdarix.app.ui.theme.JimeiColors
import com.galdarix.app.ui.theme.JimeiTheme
import com.galdarix.app.ui.theme.ThemeChoice
import com.galdarix.app.ui.theme.ThemePresets

/**
 * 主题选择面板 — 「外观」入口。跟随系统 + 预设网格 + 自定义配色（候选主色 + 色值输入 + 底色三档）。
 * selected 高亮对应当前 ThemeChoice；点预设 / 候选 / 底色 / 跟随系统 立即回调 onSelect。
 * 自定义区域在展开时展示，点候选圆点或输入色值都会立即构造 Custom 生效。
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun ThemeSheet(
    current: ThemeChoice,
    onSelect: (ThemeChoice) -> Unit,
    onDismiss: () -> Unit,
) {
    // With skipPartiallyExpanded set, the sheet opens straight to full height instead of stopping
    // at a half-height state first.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Every child below takes its colors from this JimeiTheme snapshot, not from MaterialTheme's
    // color scheme; MaterialTheme is used only for typography.
    val colors = JimeiTheme.colors
    // 自定义区展开态：当前即 Custom 时默认展开
    var customOpen by remember { mutableStateOf(current is ThemeChoice.Custom) }
    // 色值输入框本地态 —— 输入实时生效
    var customAccent by remember {
        // remember has no keys, so this initial value is computed only on first composition; later
        // changes to current do not reset the field, only taps and typing change it. The fallback
        // text matches the placeholder shown when the field is empty.
        mutableStateOf((current as? ThemeChoice.Custom)?.accentHex ?: "#C06B73")
    }
    var customTone by remember {
        // Like the accent text, the tone is seeded from current only once and defaults to LIGHT
        // when the sheet opens on a non-custom theme.
        mutableStateOf((current as? ThemeChoice.Custom)?.tone ?: ThemeChoice.Tone.LIGHT)
    }
    // Selecting anything does not close the sheet; it closes only through onDismissRequest, which
    // forwards to onDismiss.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, containerColor = colors.surface) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 18.dp)
                .padding(bottom = 18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text("主题外观", color = colors.textPrimary, fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium)
            Text("切换后立即生效，重启后保持", color = colors.textMuted,
                style = MaterialTheme.typography.labelSmall)

            // 跟随系统
            RowItem(
                selected = current is ThemeChoice.System,
                onClick = { onSelect(ThemeChoice.System) },
                title = "跟随系统",
                subtitle = "系统暗色时使用墨夜，否则使用胭脂",
                trailing = {
                    Box(
                        modifier = Modifier
                            .size(18.dp)
                            .clip(CircleShape)
                            .background(colors.textMuted),
                    )
                },
            )

            Text("预设", color = colors.textMuted, style = MaterialTheme.typography.labelMedium)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each entry is split into an id, which goes back in Preset(id), and a display
                // name; a card is highlighted only when current is a Preset with an equal id, so
                // under System or Custom no card is marked.
                ThemePresets.displayNames.forEach { (id, name) ->
                    val swatches = ThemePresets.previewSwatches[id] ?: emptyList()
                    PresetCard(
                        name = name,
                        swatches = swatches,
                        selected = current is ThemeChoice.Preset && current.id == id,
                        onClick = { onSelect(ThemeChoice.Preset(id)) },
                    )
                }
            }

            // 自定义配色
            RowItem(
                selected = current is ThemeChoice.Custom,
                onClick = { customOpen = !customOpen },
                title = "自定义配色",
                subtitle = "选一个主色，自动生成整套配色",
                trailing = {
                    Box(
                        modifier = Modifier
                            .size(18.dp)
                            .clip(CircleShape)
                            .background(JimeiTheme.colors.accent),
                    )
                },
            )

            // The custom row's click only flips this flag and never calls onSelect, so opening the
            // section does not switch the theme until a dot, the hex field or a tone chip is used.
            if (customOpen) {
                // 候选主色（圆点网格）—— 点即立即生效并写回输入框
                Text("主色", color = colors.textMuted, style = MaterialTheme.typography.labelMedium)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
                    ThemeChoice.CANDIDATE_ACCENTS.forEach { (label, hex) ->
                        val on = customAccent.equals(hex, ignoreCase = true) && current is ThemeChoice.Custom
                        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                            Box(
                                modifier = Modifier
                                    .size(34.dp)
                                    .clip(CircleShape)
                                    .background(parseColor(hex))
                                    .then(
                                        if (on) Modifier.border(2.5.dp, colors.textPrimary, CircleShape)
                                        else Modifier.border(1.dp, colors.divider, CircleShape)
                                    )
                                    .clickable {
                                        // The field is updated first so the input box and preview
                                        // square show the tapped hex, then the choice is sent with
                                        // the current customTone so the chosen base survives an
                                        // accent change.
                                        customAccent = hex
                                        onSelect(ThemeChoice.Custom(hex, customTone))
                                    },
                            )
                            Spacer(Modifier.height(4.dp))
                            Text(label, color = if (on) colors.accent else colors.textMuted,
                                fontSize = 9.sp)
                        }
                    }
                }

                // 色彩预览 + 直接输入框（实时生效，不需确认）
                Text("或输入色值", color = colors.textMuted, style = MaterialTheme.typography.labelMedium)
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(9.dp)) {
                    // The preview goes through parseColor, so half-typed text such as "#C06" shows
                    // the fallback color instead of throwing.
                    Box(
                        modifier = Modifier
                            .size(30.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(parseColor(customAccent))
                            .border(1.dp, colors.divider, RoundedCornerShape(8.dp)),
                    )
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(9.dp))
                            .background(colors.surfaceAlt)
                            .padding(horizontal = 11.dp, vertical = 9.dp),
                    ) {
                        // Every keystroke, including incomplete text like "#C0", is sent unchanged
                        // in ThemeChoice.Custom; nothing here checks the text before onSelect.
                        BasicTextField(
                            value = customAccent,
                            onValueChange = { v ->
                                customAccent = v
                                onSelect(ThemeChoice.Custom(v, customTone))
                            },
                            textStyle = MaterialTheme.typography.bodySmall.copy(color = colors.textPrimary),
                            singleLine = true,
                            decorationBox = { innerTextField ->
                                // 输入为空时显示占位色值
                                if (customAccent.isEmpty()) {
                                    // The placeholder is emitted only while the field is empty and
                                    // before innerTextField, so it disappears with the first typed
                                    // character.
                                    Text("#C06B73", color = colors.textMuted,
                                        style = MaterialTheme.typography.bodySmall)
                                }
                                innerTextField()
                            },
                        )
                    }
                }

                // 底色
                Text("底色", color = colors.textMuted, style = MaterialTheme.typography.labelMedium)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalArrangement = Arrangement.Top) {
                    listOf(
                        ThemeChoice.Tone.LIGHT to "浅色",
                        ThemeChoice.Tone.DARK to "深色",
                        ThemeChoice.Tone.BLACK to "全黑",
                    ).forEach { (t, label) ->
                        val on = customTone == t
                        // The chip highlight depends only on customTone, not on current being
                        // Custom, so the default LIGHT chip looks selected even while a preset is
                        // in use.
                        Text(
                            label,
                            modifier = Modifier
                                .clip(RoundedCornerShape(9.dp))
                                .background(if (on) colors.accent else colors.chip)
                                .clickable {
                                    customTone = t
                                    // The tone is sent with whatever text the hex field holds now,
                                    // keeping accent and tone paired in every Custom choice.
                                    onSelect(ThemeChoice.Custom(customAccent, t))
                                }
                                .padding(horizontal = 14.dp, vertical = 7.dp),
                            color = if (on) colors.textOnAccent else colors.textSecondary,
                            fontSize = 11.sp,
                            fontWeight = if (on) FontWeight.Bold else FontWeight.Normal,
                        )
                    }
                }
            }

            Spacer(Modifier.height(2.dp))
            Text(
                "自定义配色会自动校验对比度，确保文字始终清晰可读",
                modifier = Modifier.fillMaxWidth(),
                color = colors.textMuted,
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Shared full-width row for the "follow system" and "custom" entries. When selected, the
 * background becomes accentSoft and the title turns bold in the accent color. clickable comes
 * after clip, so the ripple is rounded, and before padding, so the whole padded area responds.
 */
@Composable
private fun RowItem(selected: Boolean, onClick: () -> Unit, title: String, subtitle: String, trailing: @Composable () -> Unit) {
    val colors = JimeiTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(11.dp))
            .background(if (selected) colors.accentSoft else colors.surfaceAlt)
            .clickable(onClick = onClick)
            .padding(horizontal = 13.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // weight(1f) lets the title column take all leftover width, which pushes the trailing dot
        // to the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = if (selected) colors.accent else colors.textPrimary, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(2.dp))
            Text(subtitle, color = colors.textMuted, style = MaterialTheme.typography.labelSmall)
        }
        trailing()
    }
}

/**
 * Fixed 96dp width, so the parent FlowRow wraps cards onto new lines. border comes before
 * background in the chain, so the outline is drawn over the surface fill, not hidden by it. A
 * selected card gets a 2dp accent border instead of a 1dp divider one.
 */
@Composable
private fun PresetCard(name: String, swatches: List<Color>, selected: Boolean, onClick: () -> Unit) {
    val colors = JimeiTheme.colors
    Column(
        modifier = Modifier
            .width(96.dp)
            .clip(RoundedCornerShape(12.dp))
            .border(if (selected) 2.dp else 1.dp, if (selected) colors.accent else colors.divider, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .background(colors.surface)
            .padding(5.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .clip(RoundedCornerShape(8.dp)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // At most three swatches are drawn, each with weight 1f, so they split the width
            // evenly: three give thirds, two give halves, one fills the strip, and further ones
            // are ignored.
            swatches.take(3).forEach { c ->
                Box(modifier = Modifier.weight(1f).fillMaxWidth().height(44.dp).background(c))
            }
        }
        Spacer(Modifier.height(5.dp))
        Text(name, color = if (selected) colors.accent else colors.textSecondary, fontSize = 10.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium)
    }
}

// "#C06B73" → Color。容错（非6位或解析失败返回灰色）。
private fun parseColor(hex: String): Color {
    // Only outer whitespace and one leading "#" are removed, e.g. " #C06B73 " becomes "C06B73".
    val s = hex.trim().removePrefix("#")
    // Shorthand or overlong input fails this length gate, e.g. "#FFF" leaves three characters and
    // returns the fallback color.
    if (s.length != 6) return Color(0xFF8A8F98)
    // toInt(16) throws on non-hex pairs such as "ZZ", and the catch turns any such failure into
    // the same fallback color.
    return try {
        // Each pair becomes a 0..1 channel, e.g. "C06B73" gives r = 192/255 ≈ 0.753, g = 107/255 ≈
        // 0.420, b = 115/255 ≈ 0.451.
        val r = s.substring(0, 2).toInt(16) / 255f
        val g = s.substring(2, 4).toInt(16) / 255f
        val b = s.substring(4, 6).toInt(16) / 255f
        Color(r, g, b)
    } catch (_: Throwable) { Color(0xFF8A8F98) }
}
