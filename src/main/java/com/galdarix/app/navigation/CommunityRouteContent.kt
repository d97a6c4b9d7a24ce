/*
 * Renders the community destination inside a NavHost's animated content scope by handing the
 * host's controller to CommunityScreen.
 */
package com.galdarix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galdarix.app.feature.community.CommunityScreen

@Composable
internal fun AnimatedContentScope.CommunityRouteContent(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController
) {
    // The screen gets the same controller the host uses, so any navigation it starts acts on the
    // app's back stack.
    CommunityScreen(navController)
}
