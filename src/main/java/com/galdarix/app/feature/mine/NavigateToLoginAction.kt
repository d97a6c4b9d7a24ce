/*
 * Click handler that navigates to the login route on the navigation controller.
 */
package com.galdarix.app.feature.mine

import androidx.navigation.NavHostController

internal class NavigateToLoginAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("login")
    }
}
