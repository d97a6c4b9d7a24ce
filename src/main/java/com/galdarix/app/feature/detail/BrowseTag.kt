/*
 * Adapts a navigation controller into a string callback that opens the browse route for the given
 * tag.
 */
package com.galdarix.app.feature.detail

import androidx.navigation.NavHostController
import com.galdarix.app.navigation.Route

internal class BrowseTag(
    val navController: NavHostController,
) : (String) -> Unit {
    override fun invoke(tag: String) = navController.navigate(Route.browseTag(tag))

}
