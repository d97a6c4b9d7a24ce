package com.galdarix.app.feature.mine

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.galdarix.app.R

// Rows of the settings group card: theme, update check, about and cache clearing.
@Composable
internal fun GroupContentColumn(
    themeLabel: String,
    showThemeSheet: MutableState<Boolean>,
    viewModel: MineViewModel,
    showAboutDialog: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    MineRow(
        icon = R.drawable.ic_layout_grid,
        title = "主题外观",
        value = themeLabel,
        onClick = remember { ShowThemeSheetAction(showThemeSheet) },
    )
    GroupDivider()
    MineRow(
        icon = Icons.Filled.Settings,
        title = stringResource(R.string.check_update),
        onClick = CheckUpdateAction(viewModel),
    )
    GroupDivider()
    MineRow(
        icon = Icons.Filled.Info,
        title = stringResource(R.string.about),
        onClick = remember { ShowAboutDialogAction(showAboutDialog) },
    )
    GroupDivider()
    MineRow(
        icon = Icons.Filled.DeleteSweep,
        title = stringResource(R.string.clear_cache),
        onClick = ClearCacheAction(viewModel),
    )
}
