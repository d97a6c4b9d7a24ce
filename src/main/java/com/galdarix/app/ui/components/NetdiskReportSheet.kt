/*
 * A modal bottom sheet where the user reports a broken cloud-drive link. It shows the source
 * read-only, offers single-choice reason chips and an optional note, then calls onSubmit. The
 * sheet keeps only the chosen reason and the note as local state. The caller owns submitting,
 * succeeded and duplicated and must flip them after onSubmit, which swaps the form for a
 * confirmation panel. Edits to the note that would push it past 200 characters are dropped whole,
 * not truncated: a paste giving 205 characters leaves the note unchanged.
 */
package com.galdarix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.unit.dp
import com.galdarix.app.ui.theme.JimeiTheme

/** 失效反馈原因：(提交值, 显示文案)。 */
private val REASONS: List<Pair<String, String>> =
    listOf("dead" to "链接打不开/失效", "code_wrong" to "提取码错误", "deleted" to "文件已删除", "mismatch" to "内容不符", "other" to "其他")

/**
 * 网盘失效反馈底部弹层（沿用 accent 色）。
 *
 * 失效来源（自动带入）+ 问题类型单选 + 补充说明 + 提交。
 * 上报用 [succeeded] / [duplicated] 切成「已提交」态。
 *
 * @param postTitle/provider/extractCode 来源行自动带入（预填，用户不可改）
 * @param submitting 提交中（按钮转圈）
 * @param succeeded 本次上报已成功（面板切「已提交」）
 * @param duplicated 该 (小说, 网盘) 此前已反馈过（感谢文案分支）
 * @param onSubmit (reason, detail) 提交
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun NetdiskReportSheet(
    postTitle: String,
    provider: String,
    extractCode: String?,
    submitting: Boolean,
    succeeded: Boolean,
    duplicated: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (reason: String, detail: String) -> Unit,
) {
    // The theme's custom palette, used for surface, chip, accent and muted text colours throughout
    // the sheet.
    val j = JimeiTheme.colors
    // Holds the submit value, not the label, and starts at "dead". Since it only ever takes values
    // from REASONS, exactly one chip is always selected.
    var reason by remember { mutableStateOf(REASONS.first().first) }
    var note by remember { mutableStateOf("") }
    // Opens straight to full height instead of stopping at a half-expanded state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Swipe-down or scrim tap only calls onDismiss; the caller must stop composing the sheet for
    // it to go away.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, containerColor = j.surface) {
        // navigationBarsPadding plus imePadding keep the note field and submit button above the
        // system bar and the keyboard.
        Column(
            modifier = Modifier.fillMaxWidth().navigationBarsPadding().imePadding()
                .padding(horizontal = 18.dp).padding(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The title follows succeeded, so it changes in place when the caller reports success.
            Text(
                if (succeeded) "反馈已提交" else "反馈链接失效",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.fillMaxWidth(),
            )

            // The success branch replaces the whole form. The reason and note stay in remembered
            // state but are no longer shown.
            if (succeeded) {
                // 上报成功：就地切「已提交」
                Box(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                        .background(j.accentSoft).padding(14.dp),
                ) {
                    // duplicated is read only here, so it has no effect until succeeded is true.
                    Text(
                        if (duplicated) "该来源你已反馈过，我们正在处理中，感谢！"
                        else "已收到你的反馈，我们会尽快核对并补链。\n链接更新后会通知你。",
                        style = MaterialTheme.typography.bodySmall,
                        color = j.accent,
                    )
                }
                // Close uses the same onDismiss as swiping the sheet away.
                TextButton(onDismiss, modifier = Modifier.fillMaxWidth()) { Text("关闭") }
            } else {
                // 失效来源（自动带入，只读）
                Text("失效来源（自动带入）", style = MaterialTheme.typography.labelMedium, color = j.textMuted)
                // Display only: these values come from parameters and nothing here edits them.
                Column(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                        .background(j.chip).padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    ReadonlyRow("小说", postTitle)
                    ReadonlyRow("网盘", provider)
                    // A null, empty or whitespace-only code shows "无". For example, "  " becomes
                    // "无", while "ab12" is shown as is.
                    ReadonlyRow("提取码", extractCode?.takeIf { it.isNotBlank() } ?: "无")
                }

                // 问题类型（单选 chip）
                Text("问题类型", style = MaterialTheme.typography.labelMedium, color = j.textMuted)
                // Chips wrap onto further lines when the five labels don't fit one row.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalArrangement = Arrangement.spacedBy(7.dp),
                ) {
                    // Each pair splits into submit value and label. A tap stores the value, and
                    // recomposition restyles the chips, so the old one turns grey and the new one
                    // turns accent.
                    REASONS.forEach { (value, label) ->
                        val selected = reason == value
                        Text(
                            text = label,
                            style = MaterialTheme.typography.labelSmall,
                            color = if (selected) Color.White else j.textSecondary,
                            modifier = Modifier
                                .clip(RoundedCornerShape(9.dp))
                                .background(if (selected) j.accent else j.chip)
                                .clickable { reason = value }
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                        )
                    }
                }

                // 补充说明（最多 200 字）
                OutlinedTextField(
                    value = note,
                    onValueChange = { if (it.length <= 200) note = it },
                    placeholder = { Text("补充说明（选填）") },
                    minLines = 2,
                    maxLines = 3,
                    modifier = Modifier.fillMaxWidth(),
                )

                // 提交
                Box(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                        .background(j.accent)
                        .clickable(enabled = !submitting) { onSubmit(reason, note.trim()) }
                        .padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // While submitting, the spinner replaces the label and the clickable above is
                    // disabled, so repeated taps can't fire onSubmit again. The note is trimmed
                    // only when it is passed out; the field keeps its spaces.
                    if (submitting) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                    } else {
                        Text("提交反馈", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold, color = Color.White)
                    }
                }
                // Cancel dismisses without submitting, and whatever the user typed is not sent.
                TextButton(onDismiss, modifier = Modifier.fillMaxWidth()) { Text("取消") }
            }
        }
    }
}

/**
 * One label/value line of the read-only source block.
 */
@Composable
private fun ReadonlyRow(label: String, value: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The fixed 52dp label width lines the three values up in one column.
        Text(label, style = MaterialTheme.typography.labelSmall, color = JimeiTheme.colors.textMuted, modifier = Modifier.width(52.dp))
        // Long values are not clipped here; they wrap within the row.
        Text(value, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface)
    }
}
