/*
 * Click handler that navigates to the bookmarks route on the given navigation controller.
 */
package com.galdarix.app.feature.mine

import androidx.navigation.NavHostController

internal class BookmarksAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("bookmarks")
    }
}
