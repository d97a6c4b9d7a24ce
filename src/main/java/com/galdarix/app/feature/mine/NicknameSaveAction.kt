/*
 * Saves the typed nickname through the view model, then closes the dialog.
 */
package com.galdarix.app.feature.mine

import androidx.compose.runtime.MutableState

internal class NicknameSaveAction(
    private val viewModel: MineViewModel,
    private val nicknameInput: MutableState<String>,
    private val showNicknameDialog: MutableState<Boolean>,
): () -> Unit {
    override fun invoke() {
        // Trimming drops surrounding spaces, so "  abc " is saved as "abc".
        viewModel.updateNickname(nicknameInput.value.trim())
        showNicknameDialog.value = false
    }
}
