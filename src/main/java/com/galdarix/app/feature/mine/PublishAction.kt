/*
 * Click handler for publishing: logged-in users get the publish sheet, and everyone else is sent
 * to login.
 */
package com.galdarix.app.feature.mine

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.galdarix.app.data.repository.AuthState

internal class PublishAction(
    private val navController: NavHostController,
    private val authState: State<AuthState>,
    private val showPublishSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Auth state is read on each click, so a login that finishes after the handler is built
        // still takes effect.
        if (authState.value.loggedIn) {
            showPublishSheet.value = true
        } else {
            navController.navigate("login")
        }
    }
}
