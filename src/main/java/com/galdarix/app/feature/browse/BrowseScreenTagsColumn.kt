/*
 * Renders a tag-filter panel inside a ColumnScope: a header with the tag count, a sort row with
 * two pills and a reset action, an optional summary of the selected names, and a wrapping grid of
 * tag chips. All state is hoisted. The caller passes the tags, the selected slugs, the sort mode
 * and the expanded flag, and it receives every user action through callbacks. While collapsed, the
 * chip grid is capped in height and clipped. Above six tags, a toggle flips the expanded state,
 * and collapsing also scrolls the caller's list back to its first item.
 */
package com.galdarix.app.feature.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.galdarix.app.data.remote.JmTag
import com.galdarix.app.ui.theme.JimeiTheme

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The selectedTags parameter holds slugs that are matched against JmTag.slug. The selectedTagNames
 * parameter is used only for the summary text: its size and its joined values.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.TagsColumn(
    displayTags: List<JmTag>,
    selectedTags: Set<String>,
    selectedTagNames: List<String>,
    tagRandomSort: Boolean,
    tagExpanded: Boolean,
    onTagClick: (JmTag) -> Unit,
    onTagSort: (Boolean) -> Unit,
    onClearTags: () -> Unit,
    onToggleExpand: () -> Unit,
    scope: CoroutineScope,
    listState: LazyListState,
) {
    Column(
        modifier = Modifier.padding(13.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The header's count text is built from displayTags.size, so it reflects the list as
        // passed in, after any sorting the caller has applied.
        PanelHead("\uD83C\uDFF7\uFE0F", "\u5168\u90E8\u6807\u7B7E", "\u5171 ${displayTags.size} \u4E2A")

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                "\u6392\u5E8F",
                color = JimeiTheme.colors.textMuted,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.weight(1f))
            // Each pill is lit from tagRandomSort and always sends a fixed value to onTagSort, so
            // tapping the pill that is already active still invokes the callback.
            SortSegPill("\u6309\u6570\u91CF", !tagRandomSort, onClick = { onTagSort(false) })
            SortSegPill("\u968F\u673A", tagRandomSort, onClick = { onTagSort(true) })

            // Reset stays in the row even when nothing is selected. It is only dimmed and made
            // unclickable then, so the row's layout does not shift.
            val resetEnabled = selectedTags.isNotEmpty()
            val resetBg =
                if (resetEnabled) JimeiTheme.colors.accentSoft else JimeiTheme.colors.chip
            val resetFg =
                if (resetEnabled) JimeiTheme.colors.accent else JimeiTheme.colors.textMuted
            Text(
                "\u91CD\u7F6E",
                color = resetFg,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(resetBg)
                    .clickable(enabled = resetEnabled) { onClearTags() }
                    .padding(horizontal = 10.dp, vertical = 4.dp),
            )
        }

        // The summary's visibility depends on selectedTags, but its count and names come from
        // selectedTagNames.
        if (selectedTags.isNotEmpty()) {
            Text(
                "\u5DF2\u9009 ${selectedTagNames.size} \u4E2A\u6807\u7B7E\uFF1A${selectedTagNames.joinToString("\u3001")}",
                color = JimeiTheme.colors.accent,
                style = MaterialTheme.typography.labelSmall,
            )
        }

        if (displayTags.isEmpty()) {
            Text(
                "\u6682\u65E0\u6807\u7B7E",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            // When collapsed, the grid is limited to 96dp and then clipped, so rows that do not
            // fit are cut off instead of drawing over the content below. When expanded, no limit
            // is added and every row is laid out.
            val flowExpandedMod = Modifier.fillMaxWidth()
                .then(
                    if (tagExpanded) Modifier
                    else Modifier
                        .heightIn(max = 96.dp)
                        .clipToBounds()
                )

            // Setting Int.MAX_VALUE leaves wrapping to the available width alone.
            FlowRow(
                modifier = flowExpandedMod,
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalArrangement = Arrangement.spacedBy(7.dp),
                maxItemsInEachRow = Int.MAX_VALUE,
            ) {
                // A chip shows as selected only when its slug is non-null and present in
                // selectedTags. Chips without a slug never appear selected, yet their clicks still
                // reach onTagClick.
                displayTags.forEach { tag ->
                    TagCloudChip(
                        tag = tag,
                        selected = tag.slug != null && selectedTags.contains(tag.slug),
                        onClick = { onTagClick(tag) },
                    )
                }
            }

            // The toggle appears only for seven or more tags. This threshold is a fixed count and
            // does not depend on how many chips the 96dp cap actually hides.
            if (displayTags.size > 6) {
                val toggleLabel = if (tagExpanded) "\u6536\u8D77 \u25B2"
                else "\u5C55\u5F00\u5168\u90E8 ${displayTags.size} \u4E2A\u6807\u7B7E \u25BC"
                val toggleColor = if (tagExpanded) JimeiTheme.colors.textSecondary
                else JimeiTheme.colors.accent
                val toggleBg = if (tagExpanded) JimeiTheme.colors.chip
                else JimeiTheme.colors.accentSoft
                Text(
                    toggleLabel,
                    color = toggleColor,
                    style = MaterialTheme.typography.labelSmall,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(toggleBg)
                        .clickable {
                            onToggleExpand()
                            // The lambda reads the tagExpanded value from this composition, which
                            // is the state before the toggle. So the jump to item 0, without
                            // animation, happens on the collapsing tap.
                            if (tagExpanded) scope.launch { listState.scrollToItem(0) }
                        }
                        .padding(vertical = 7.dp),
                )
            }
        }
    }
}
