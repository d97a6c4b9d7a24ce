/*
 * Click handler that navigates to the my_posts route on the navigation controller.
 */
package com.galdarix.app.feature.mine

import androidx.navigation.NavHostController

internal class MyPostsAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("my_posts")
    }
}
