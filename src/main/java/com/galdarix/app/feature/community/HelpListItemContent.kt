/*
 * Draws one help-message list entry as a rounded, elevated, bordered card and hands the card's
 * inner layout to HelpMessageCardContent for that message. As a composable function object taking
 * the item scope and an index, it can stand in for a lazy list's indexed item lambda, reading the
 * message from the list it was built with.
 */
package com.galdarix.app.feature.community

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.galdarix.app.data.remote.JmHelpMessage
import com.galdarix.app.ui.theme.JimeiTheme

internal class HelpListItemContent(
    private val items: List<JmHelpMessage>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this read throws.
        val post = items[index]
        val cardShape = RoundedCornerShape(16.dp)
        val cardColors = CardDefaults.cardColors(containerColor = JimeiTheme.colors.surface)
        val cardElevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
        Card(
            shape = cardShape,
            colors = cardColors,
            elevation = cardElevation,
            border = BorderStroke(1.dp, JimeiTheme.colors.divider.copy(alpha = 0.85f))
        ) {
            with(HelpMessageCardContent(post)) { Content() }
        }
    }
}
