/*
 * Copies each new text-field value into the shared nickname input state as the user types.
 */
package com.galdarix.app.feature.mine

import androidx.compose.runtime.MutableState

internal class NicknameInputChangeAction(
    private val nicknameInput: MutableState<String>,
): (String) -> Unit {
    override fun invoke(it: String) {
        nicknameInput.value = it
    }
}
