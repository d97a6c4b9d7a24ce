/*
 * Builds the detail screen's top bar actions: a like button, a bookmark button and a share button.
 * invoke reads the current NovelDetailUiState through getUiState on each recomposition, and the
 * like and bookmark clicks go to callback objects bound to the view model. The share click only
 * sets showShareSheet to true. All three buttons stay disabled while novel is null.
 */
package com.galdarix.app.feature.detail

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galdarix.app.R
import com.galdarix.app.domain.model.Novel

internal class TopAppBarActions(
    val novel: Novel?,
    val viewModel: NovelDetailViewModel,
    val state: State<NovelDetailUiState>,
    val showShareSheet: MutableState<Boolean>,
) {
    @Composable
    fun invoke(topAppBar: RowScope) {
        IconButton(
            onClick = ToggleLikeAction(viewModel),
            enabled = novel != null && !getUiState(state).liking,
            content = LikeIconContent(state),
        )
        IconButton(
            onClick = ToggleBookmarkAction(viewModel),
            enabled = novel != null,
        ) {
            // The scale springs to 1 when the novel is bookmarked and to 0.85 otherwise. The
            // medium bouncy damping makes the icon overshoot briefly on each toggle.
            val bmScale by animateFloatAsState(
                targetValue = if (getUiState(state).isBookmarked) 1f else 0.85f,
                animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow),
                label = "bookmark",
            )
            // The painter, description and tint all switch on isBookmarked, so the icon and its
            // accessibility label stay in step.
            Icon(
                painter = painterResource(if (getUiState(state).isBookmarked) R.drawable.ic_bookmark_filled else R.drawable.ic_bookmark),
                contentDescription = stringResource(if (getUiState(state).isBookmarked) R.string.bookmarked else R.string.bookmark),
                modifier = Modifier.scale(bmScale),
                tint = if (getUiState(state).isBookmarked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        TextButton(
            onClick = remember { { setShowShareSheet(showShareSheet, true) } },
            enabled = novel != null, contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
        ) { TextWithSpacing(R.string.share) }
    }

}
