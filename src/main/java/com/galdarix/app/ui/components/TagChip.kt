package com.galdarix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.galdarix.app.ui.theme.JimeiTheme

/** 小标签 pill；isHighlighted 时用强调色点亮（例如与当前筛选标签相同）。 */
@Composable
fun TagChip(tag: String, isHighlighted: Boolean = false) {
    Text(
        tag,
        style = MaterialTheme.typography.labelSmall,
        maxLines = 1,
        color = if (isHighlighted) JimeiTheme.colors.textOnAccent else JimeiTheme.colors.textSecondary,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(if (isHighlighted) JimeiTheme.colors.accent else JimeiTheme.colors.chip)
            .padding(horizontal = 6.dp, vertical = 2.dp),
    )
}
