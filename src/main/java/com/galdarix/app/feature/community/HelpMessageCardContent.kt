/*
 * Renders one help-request message as a card. The card has a header with a fixed category badge
 * and a resolved/unresolved badge, then the book title, optional metadata tags, a quoted excerpt
 * of the content and a footer with source and date. The class holds a single JmHelpMessage and
 * reads it each time Content composes, so the card reflects whatever that instance holds at that
 * moment. Content is an extension on ColumnScope, so it can only be called inside a Column's
 * content. Each optional section first checks its fields for null or blank text. If nothing would
 * show, the section is skipped, including its leading spacer, so no empty gap appears.
 */
package com.galdarix.app.feature.community

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.galdarix.app.data.remote.JmHelpMessage
import com.galdarix.app.ui.theme.JimeiTheme

/** 求助消息卡片。 */
internal class HelpMessageCardContent(private val message: JmHelpMessage) {
    @Composable
    fun ColumnScope.Content() {
        Column(modifier = Modifier.padding(15.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Header: category badge and resolved status badge
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text(
                    "📖 小说资源",
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(MaterialTheme.colorScheme.primaryContainer)
                        .padding(horizontal = 9.dp, vertical = 3.dp),
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    style = MaterialTheme.typography.labelSmall,
                )
                // The weighted spacer takes all leftover row width, which pushes the status badge
                // to the right edge.
                Spacer(Modifier.weight(1f))
                // Only the exact string "resolved" counts as done; null, other casing or any other
                // value shows the unresolved badge.
                val done = message.status == "resolved"
                val s = if (done) "✅ 已解决" else "❓ 未解决"
                // The unresolved case pairs the accent text color with the danger background
                // rather than a matching danger color.
                val (statusColor, statusBg) = if (done) JimeiTheme.colors.success to JimeiTheme.colors.successBg else JimeiTheme.colors.accent to JimeiTheme.colors.dangerBg
                Text(
                    s,
                    modifier = Modifier
                        .clip(RoundedCornerShape(9.dp))
                        .background(statusBg)
                        .padding(horizontal = 10.dp, vertical = 3.dp),
                    color = statusColor,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Spacer(Modifier.height(9.dp))
            // A null, empty or whitespace-only book name falls back to the generic title, so the
            // title line is never blank.
            val name = message.bookName?.takeIf { it.isNotBlank() } ?: "资源求助"
            Text(name, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
            // The tag row and its spacer appear only when at least one of the three fields has
            // visible text. Within the row, tags are emitted in the order author, type, update
            // status.
            if (!message.authorName.isNullOrBlank() || !message.updateStatus.isNullOrBlank() || !message.novelType.isNullOrBlank()) {
                Spacer(Modifier.height(7.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    if (!message.authorName.isNullOrBlank()) MetaTag("作者：${message.authorName}")
                    if (!message.novelType.isNullOrBlank()) MetaTag(message.novelType)
                    if (!message.updateStatus.isNullOrBlank()) MetaTag(message.updateStatus)
                }
            }
            // Quoted content block with an accent bar
            if (!message.content.isNullOrBlank()) {
                Spacer(Modifier.height(9.dp))
                Row(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(9.dp)).background(MaterialTheme.colorScheme.surface).padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
                ) {
                    // The bar has a fixed 16dp height, so it does not stretch when the excerpt
                    // wraps to two or three lines.
                    Box(modifier = Modifier.width(3.dp).height(16.dp).clip(RoundedCornerShape(2.dp)).background(MaterialTheme.colorScheme.primary))
                    Spacer(Modifier.width(9.dp))
                    // Long content is cut to three lines and ends with an ellipsis.
                    Text(message.content, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, overflow = TextOverflow.Ellipsis, maxLines = 3)
                }
            }
            // Footer: divider, then source and date
            if (!message.source.isNullOrBlank() || !message.date.isNullOrBlank()) {
                Spacer(Modifier.height(9.dp))
                Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(MaterialTheme.colorScheme.outlineVariant))
                Spacer(Modifier.height(9.dp))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Text(message.source.orEmpty(), color = JimeiTheme.colors.textMuted, style = MaterialTheme.typography.labelSmall)
                    Spacer(Modifier.weight(1f))
                    // take(10) keeps at most the first ten characters, so a 19-character timestamp
                    // shows only its first ten characters. A shorter string is shown whole.
                    Text(message.date?.take(10).orEmpty(), color = JimeiTheme.colors.textMuted, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
