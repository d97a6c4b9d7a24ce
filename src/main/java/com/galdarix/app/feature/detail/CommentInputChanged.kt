/*
 * Callback that writes each new comment text into the shared input state through setInput.
 */
package com.galdarix.app.feature.detail

import androidx.compose.runtime.MutableState

internal class CommentInputChanged(
    val inputState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) { setInput(inputState, it) }

}
