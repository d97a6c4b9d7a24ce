/*
 * Renders the ranking section header inside a lazy list: a primary-coloured dot and title on one
 * row, then the ranking entry grid below. The caller's ranking callback is handed straight to the
 * grid.
 */
package com.galdarix.app.feature.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/** 排行模块 header：小标题 + 排行榜入口。 */
internal class RankingHeaderItem(private val onRanking: (String) -> Unit) {

    /**
     * Declared as a LazyItemScope extension, so callers must invoke it from inside a lazy list
     * item.
     */
    @Composable
    fun LazyItemScope.Render() {
        Column(modifier = Modifier.padding(horizontal = GUTTER)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("·", style = MaterialTheme.typography.titleSmall.copy(fontFamily = FontFamily.Serif), color = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(8.dp))
                Text("排行榜", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
            }
            Spacer(Modifier.height(10.dp))
            // The callback is forwarded unchanged; this header never invokes it itself.
            RankingEntryGrid(onRanking)
        }
    }
}
