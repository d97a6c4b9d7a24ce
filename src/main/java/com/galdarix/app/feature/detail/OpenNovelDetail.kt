/*
 * Callback that opens the detail screen for one novel, which is fixed at construction, so each
 * novel needs its own instance.
 */
package com.galdarix.app.feature.detail

import androidx.navigation.NavHostController
import com.galdarix.app.domain.model.Novel
import com.galdarix.app.navigation.Route

internal class OpenNovelDetail(
    val navController: NavHostController,
    val item: Novel,
) : () -> Unit {
    override fun invoke() = navController.navigate(Route.detail(item.id))

}
