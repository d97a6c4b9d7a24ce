/*
 * Click handler that shows the theme sheet by setting its visibility state to true.
 */
package com.galdarix.app.feature.mine

import androidx.compose.runtime.MutableState

internal class ShowThemeSheetAction(
    private val showThemeSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showThemeSheet.value = true
    }
}
