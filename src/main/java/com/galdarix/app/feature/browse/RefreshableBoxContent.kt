/*
 * Builds the browse screen's scrolling body as one lazy list: a header with the category or tag
 * controls, then the novels, then one status row chosen from the loading, error and empty flags.
 * Most inputs pass straight through to the header, while novels, loading, refreshing and error
 * decide which trailing rows appear. A back-to-top button driven by the same list state is drawn
 * after the list.
 */
package com.galdarix.app.feature.browse

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.galdarix.app.data.remote.JmTag
import com.galdarix.app.domain.model.Novel
import com.galdarix.app.ui.components.BackToTopButton
import com.galdarix.app.ui.components.LoadingMoreIndicator
import com.galdarix.app.ui.components.StaggeredAppear
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun RefreshableBoxContent(
    scope: BoxScope,
    listState: LazyListState,
    tagMode: Boolean,
    categoryChips: List<Triple<String?, String, Int>>,
    selectedCategory: String?,
    displayTags: List<JmTag>,
    tagRandomSort: Boolean,
    selectedTags: Set<String>,
    selectedTagNames: List<String>,
    tagExpanded: Boolean,
    viewModel: BrowseViewModel,
    coroutineScope: CoroutineScope,
    novels: List<Novel>,
    loading: Boolean,
    refreshing: Boolean,
    error: String?,
    navController: NavHostController,
) {
    // Survives recomposition and config changes so the staggered intro only plays once.
    var introPlayed by rememberSaveable { mutableStateOf(false) }
    // Flips after the first composition that has novels, so only items composed in that pass get
    // the stagger enabled; items that appear later by scrolling or paging show without it.
    LaunchedEffect(novels.isEmpty()) { if (novels.isNotEmpty()) introPlayed = true }

    LazyColumn(
        state = listState,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        contentPadding = PaddingValues(12.dp),
        modifier = Modifier.fillMaxSize(),
    ) {
        // The header is always the first item, so it scrolls away with the novels and stays
        // visible when the list is empty.
        item {
            BrowseHeader(
                tagMode = tagMode,
                categoryChips = categoryChips,
                selectedCategory = selectedCategory,
                viewModel = viewModel,
                displayTags = displayTags,
                tagRandomSort = tagRandomSort,
                selectedTags = selectedTags,
                selectedTagNames = selectedTagNames,
                tagExpanded = tagExpanded,
                coroutineScope = coroutineScope,
                listState = listState
            )
        }
        // With no novels and loading still true, this row is skipped; unless refreshing, the
        // loading row appears instead, so the list shows the header and a spinner.
        if (novels.isEmpty() && !loading) {
            item { BrowseEmptyItem() }
        }
        // Each key is built by novelKey from both the position and the novel.
        itemsIndexed(novels, key = { index, novel -> novelKey(index, novel) }) { index, novel ->
            StaggeredAppear(index = index, enabled = !introPlayed) {
                BrowseNovelItem(novel, navController, selectedTags)
            }
        }
        // Hidden while refreshing, so a refresh does not add a second indicator at the bottom.
        if (loading && !refreshing) {
            item { LoadingMoreIndicator() }
        }
        // An error with an empty list adds no row here; once loading ends, the empty item covers
        // that case.
        if (error != null && novels.isNotEmpty()) {
            item { BrowseErrorItem(viewModel) }
        }
        // Because this needs error to be null, the footer and the error row never show together.
        if (novels.isNotEmpty() && !loading && error == null) {
            item { BrowseFooter(novels, viewModel) }
        }
    }

    // Composed after the list, so it draws on top of it.
    BackToTopButton(listState)
}
