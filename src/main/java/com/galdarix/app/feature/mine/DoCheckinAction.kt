/*
 * Click handler that forwards to the view model's check-in call.
 */
package com.galdarix.app.feature.mine

internal class DoCheckinAction(
    private val viewModel: MineViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.doCheckin()
    }
}
