/*
 * Reports the "help" choice to the given pick callback on each invocation.
 */
package com.galdarix.app.feature.mine

internal class PublishHelpPickAction(
    private val onPick: (String) -> Unit,
): () -> Unit {
    override fun invoke() {
        onPick("help")
    }
}
