/*
 * Click handler that opens the notifications screen and then asks the view model to mark
 * notifications as read.
 */
package com.galdarix.app.feature.mine

import androidx.navigation.NavHostController

internal class NotificationsAction(
    private val navController: NavHostController,
    private val viewModel: MineViewModel,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("notifications")
        viewModel.markNotificationsRead()
    }
}
