/*
 * Fills a bottom navigation bar row with one item per entry from buildBottomItems and marks as
 * selected the item whose route is in the current destination's hierarchy. The back stack entry
 * arrives as State, so reading its value here recomposes the bar when the destination changes. A
 * tap navigates to the item's route as a top-level tab switch.
 */
package com.galdarix.app.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

import com.galdarix.app.domain.model.MoreTab

@Composable
internal fun RowScope.NavigationBarContent(
    moreTab: MoreTab,
    backStackEntry: State<NavBackStackEntry?>,
    navController: NavHostController
) {
    // Items are rebuilt from moreTab on each recomposition.
    val items = buildBottomItems(moreTab)
    // Null while no entry is on the stack; then no item is selected.
    val currentDestination = backStackEntry.value?.destination
    items.forEach { item ->
        NavigationBarItem(
            // A tab counts as selected when its route appears anywhere in the current destination's hierarchy.
            selected = currentDestination?.hierarchy?.any { it.route == item.route } == true,
            onClick = {
                navController.navigate(item.route) {
                    // Pops every entry above the graph's start destination so tab switches do not
                    // pile tabs on top of one another.
                    popUpTo(
                        navController.graph.findStartDestination().id
                    ) {
                        // Keeps the state of the popped entries so it can come back when that tab
                        // is chosen again.
                        saveState = true
                    }
                    // Prevents a second copy when the route is already on top, e.g. tapping the
                    // current tab.
                    launchSingleTop = true
                    // Brings back state saved earlier for this route, returning to where that tab
                    // was left.
                    restoreState = true
                }
            },
            icon = {
                UiCompatIcon(
                    iconRes = item.iconRes,
                    contentDescription = stringResource(item.label)
                )
            },
            label = {
                Text(text = stringResource(item.label))
            }
        )
    }
}
