/*
 * Callback that navigates to the destination registered under the literal "login" route.
 */
package com.galdarix.app.feature.detail

import androidx.navigation.NavHostController

internal class NavigateToLogin(
    val navController: NavHostController,
) : () -> Unit {
    override fun invoke() = navController.navigate("login")

}
