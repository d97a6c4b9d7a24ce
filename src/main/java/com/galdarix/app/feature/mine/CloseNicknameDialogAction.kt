/*
 * Hides the nickname dialog by setting its shared visibility state to false when invoked.
 */
package com.galdarix.app.feature.mine

import androidx.compose.runtime.MutableState

internal class CloseNicknameDialogAction(
    private val showNicknameDialog: MutableState<Boolean>,
): () -> Unit {
    override fun invoke() {
        showNicknameDialog.value = false
    }
}
