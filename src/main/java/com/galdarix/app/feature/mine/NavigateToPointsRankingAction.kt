/*
 * Click handler that navigates to the points_ranking route on the navigation controller.
 */
package com.galdarix.app.feature.mine

import androidx.navigation.NavHostController

internal class NavigateToPointsRankingAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("points_ranking")
    }
}
