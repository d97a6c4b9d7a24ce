/*
 * Click handler that forwards to the view model's update check.
 */
package com.galdarix.app.feature.mine

internal class CheckUpdateAction(
    private val viewModel: MineViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.checkUpdate()
    }
}
