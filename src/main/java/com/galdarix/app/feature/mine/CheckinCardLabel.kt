/*
 * Row content for the check-in button: a small spinner while the check-in state is loading,
 * otherwise a label that depends on whether today is already checked.
 */
package com.galdarix.app.feature.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CheckinCardLabel(
    private val state: MineViewModel.CheckinState,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(receiver: RowScope) {
        // Loading takes priority over todayChecked, so no label shows while a request is pending.
        if (state.loading) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
        } else {
            Text(if (state.todayChecked) "已签到" else "签到")
        }
    }
}
