package com.galdarix.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galdarix.app.ui.theme.JimeiTheme
import kotlinx.coroutines.launch

/** 回到顶部：列表滚过几项后在右下角出现，点一下滚回第一项。放在列表之后，画在列表上层。 */
@Composable
fun BackToTopButton(listState: LazyListState, modifier: Modifier = Modifier) {
    val show by remember(listState) { derivedStateOf { listState.firstVisibleItemIndex > 3 } }
    val scope = rememberCoroutineScope()
    Box(modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.BottomEnd) {
        AnimatedVisibility(visible = show, enter = fadeIn(), exit = fadeOut()) {
            SmallFloatingActionButton(
                onClick = { scope.launch { listState.animateScrollToItem(0) } },
                containerColor = JimeiTheme.colors.accent,
                contentColor = JimeiTheme.colors.textOnAccent,
            ) { Text("↑") }
        }
    }
}
