/*
 * Builds the row used in the 我的 cards: two public overloads normalise their arguments and hand a
 * Painter to one private layout. The resource-icon overload prefers label over title and value
 * over count, and all-null text becomes an empty string. For example, MineRow(icon = r, label =
 * "积分排行") shows that label with nothing on the right. The ImageVector overload never shows a value
 * or badge.
 */
package com.galdarix.app.feature.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.galdarix.app.ui.theme.JimeiTheme

/** 「我的」分组卡片里的一行：资源图标 + 文字，右侧可选值（value / count）或红点数字（badge）。 */
@Composable
internal fun MineRow(
    icon: Int,
    label: String? = null,
    title: String? = null,
    value: String? = null,
    count: String? = null,
    badge: String? = null,
    onClick: () -> Unit,
) = MineRow(painterResource(icon), label ?: title.orEmpty(), value ?: count, badge, onClick)

/** 同一行，图标为 ImageVector。 */
@Composable
internal fun MineRow(icon: ImageVector, title: String, onClick: () -> Unit) =
    MineRow(rememberVectorPainter(icon), title, null, null, onClick)

@Composable
private fun MineRow(icon: Painter, text: String, value: String?, badge: String?, onClick: () -> Unit) {
    val colors = JimeiTheme.colors
    // clickable comes before the padding, so the whole padded row takes the tap, not just its
    // content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = colors.accent, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the text take the free space and pushes value and badge to the right
        // edge.
        Text(text, color = colors.textPrimary, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        value?.let { Text(it, color = colors.textMuted, style = MaterialTheme.typography.bodySmall) }
        // If both are set, value and badge sit side by side, value first.
        badge?.let {
            Text(
                it,
                color = colors.textOnAccent,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.clip(CircleShape).background(colors.accent).padding(horizontal = 7.dp, vertical = 2.dp),
            )
        }
    }
}

/** 分组卡片内两行之间的分隔线。 */
@Composable
internal fun GroupDivider() {
    // The 48dp inset is the row's 16dp padding plus the 20dp icon plus the 12dp spacer, so the
    // line starts under the text, not under the icon.
    HorizontalDivider(modifier = Modifier.padding(start = 48.dp), color = JimeiTheme.colors.divider)
}
