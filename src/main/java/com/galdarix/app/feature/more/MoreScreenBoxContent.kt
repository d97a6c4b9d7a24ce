/*
 * Picks what the More screen's box shows from the refresh flag and the loaded config: a centered
 * spinner, an empty state with a retry, or the entry list. Entry taps go to the view model's
 * dispatcher together with the nav controller and the current group, config version and login
 * state.
 */
package com.galdarix.app.feature.more

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

import com.galdarix.app.domain.model.MoreConfig

@Composable
internal fun BoxScope.MoreScreenBoxContent(
    isRefreshing: State<Boolean>,
    config: State<MoreConfig>,
    viewModel: MoreViewModel,
    isLoggedIn: State<Boolean>,
    navController: NavHostController,
) {
    when {
        // The spinner shows only while nothing is loaded, so a refresh over existing content keeps
        // the list visible.
        isRefreshing.value && !config.value.hasContent() -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }

        // Reached when there is no content and no refresh is running; retry asks the view model to
        // refresh.
        !config.value.hasContent() -> {
            EmptyState(
                onRetry = { viewModel.refresh() }
            )
        }

        else -> {
            // The click lambdas read config and login state when tapped, so the dispatcher gets
            // the latest values.
            MoreContent(
                config = config.value,
                isLoggedIn = isLoggedIn.value,
                onEntryClick = { entry, group ->
                    viewModel.dispatcher.execute(
                        navController = navController,
                        entry = entry,
                        groupId = group.id,
                        configVersion = config.value.version,
                        isLoggedIn = isLoggedIn.value
                    )
                },
                onLoginClick = {
                    navController.navigate("login")
                }
            )
        }
    }
}
