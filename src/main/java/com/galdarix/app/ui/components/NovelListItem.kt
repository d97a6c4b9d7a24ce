/*
 * Draws one novel as a clickable card, with a fixed-size cover on the left and a column on the
 * right holding title, status badge, author, tags and summary. Each field of the given Novel goes
 * straight into its own child composable, and rows with empty data are left out. highlightTag is
 * compared to each shown tag to decide which chip is emphasised.
 */
package com.galdarix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.galdarix.app.domain.model.Novel
import com.galdarix.app.ui.theme.JimeiTheme

/**
 * onClick is called on each tap. A null highlightTag highlights no chip.
 */
@Composable
fun NovelListItem(
    novel: Novel,
    onClick: () -> Unit,
    highlightTag: String? = null,
) {
    // pressClickable shrinks the whole card to 97.5% while pressed and forwards the tap to
    // onClick.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .pressClickable(pressedScale = 0.975f, onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Clipping comes before the background, so both the coral gradient and the cropped
            // cover get the 11dp rounded corners. The gradient shows wherever CoverImage draws
            // nothing.
            Box(
                modifier = Modifier
                    .size(72.dp, 96.dp)
                    .clip(RoundedCornerShape(11.dp))
                    .background(JimeiTheme.gradients.coral),
                contentAlignment = Alignment.Center,
            ) {
                CoverImage(
                    url = novel.coverUrl,
                    contentDescription = novel.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            // weight(1f) gives this column all the width left after the 72dp cover and the 12dp
            // padding.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Title with the status badge at the end of the row.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // With weight(1f), the badge is measured at its own size first. A long title
                    // then ellipsizes instead of pushing the badge off the row.
                    Text(
                        text = novel.title,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleSmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    StatusBadge(
                        status = novel.status,
                        contentType = novel.contentType,
                    )
                }
                // A null author falls back to a fixed placeholder string, so this line is always
                // shown.
                Text(
                    text = novel.author ?: "未知作者",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                if (novel.tags.isNotEmpty()) {
                    // At most three tag pills.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Only the first three tags are checked for highlighting. For tags [a, b,
                        // c, d] with highlightTag "d", no chip is highlighted because "d" is never
                        // drawn.
                        novel.tags.take(3).forEach { tag ->
                            TagChip(tag = tag, isHighlighted = highlightTag != null && tag == highlightTag)
                        }
                    }
                }
                // isNotBlank also skips summaries made only of whitespace, so no empty text block
                // is added.
                if (novel.summary.isNotBlank()) {
                    Text(
                        text = novel.summary,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
            }
        }
    }
}
