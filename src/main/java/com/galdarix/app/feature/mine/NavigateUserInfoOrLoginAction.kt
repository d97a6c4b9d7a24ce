/*
 * Click handler for the profile header that sends logged-in users to the user info screen and
 * everyone else to login.
 */
package com.galdarix.app.feature.mine

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.galdarix.app.data.repository.AuthState

internal class NavigateUserInfoOrLoginAction(
    private val navController: NavHostController,
    private val authState: State<AuthState>,
) : () -> Unit {
    override fun invoke() {
        // The auth state is read at click time, not when the handler is built.
        if (authState.value.loggedIn) {
            navController.navigate("user_info")
        } else {
            navController.navigate("login")
        }
    }
}
