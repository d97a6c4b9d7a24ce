/*
 * Click handler that shows the about dialog by setting its visibility state to true.
 */
package com.galdarix.app.feature.mine

import androidx.compose.runtime.MutableState

internal class ShowAboutDialogAction(
    private val showAboutDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAboutDialog.value = true
    }
}
