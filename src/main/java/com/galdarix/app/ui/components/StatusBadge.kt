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
import com.galdarix.app.domain.model.NovelStatus
import com.galdarix.app.ui.theme.JimeiTheme

/** 连载/完结徽标；资源包（pack）标为合集；状态未知时不显示。 */
@Composable
fun StatusBadge(status: NovelStatus, contentType: String?) {
    val label = when {
        contentType == "pack" -> "合集"
        status == NovelStatus.SERIAL -> "连载"
        status == NovelStatus.FINISHED -> "完结"
        else -> return
    }
    val finished = status == NovelStatus.FINISHED && contentType != "pack"
    Text(
        label,
        style = MaterialTheme.typography.labelSmall,
        color = if (finished) JimeiTheme.colors.success else JimeiTheme.colors.accent,
        modifier = Modifier
            .padding(start = 6.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(if (finished) JimeiTheme.colors.successBg else JimeiTheme.colors.accentSoft)
            .padding(horizontal = 6.dp, vertical = 2.dp),
    )
}
