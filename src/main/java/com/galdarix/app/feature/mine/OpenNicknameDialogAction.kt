/*
 * Click handler that opens the nickname dialog with its text input pre-filled.
 */
package com.galdarix.app.feature.mine

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.galdarix.app.data.repository.AuthState

internal class OpenNicknameDialogAction(
    private val authState: State<AuthState>,
    private val nicknameInput: MutableState<String>,
    private val showNicknameDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The input starts from the current display name, or empty when there is none, before the
        // dialog is made visible.
        nicknameInput.value = authState.value.displayName ?: ""
        showNicknameDialog.value = true
    }
}
