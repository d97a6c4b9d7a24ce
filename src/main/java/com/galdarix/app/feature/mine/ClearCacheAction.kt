/*
 * Click handler that forwards to the view model's cache clearing.
 */
package com.galdarix.app.feature.mine

internal class ClearCacheAction(
    private val viewModel: MineViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearCache()
    }
}
