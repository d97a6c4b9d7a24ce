/*
 * Callback that submits the current comment text through the view model.
 */
package com.galdarix.app.feature.detail

import androidx.compose.runtime.MutableState

internal class SendComment(
    val viewModel: NovelDetailViewModel,
    val inputState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val text = getInput(inputState)
        // The input is cleared only when the view model reports success, so text that failed to
        // send stays in the field.
        viewModel.sendComment(text) { ok -> if (ok) setInput(inputState, "") }
    }

}
