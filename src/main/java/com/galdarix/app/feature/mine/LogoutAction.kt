/*
 * Click handler that forwards to the view model's logout.
 */
package com.galdarix.app.feature.mine

internal class LogoutAction(
    private val viewModel: MineViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.logout()
    }
}
