/*
 * Exit animation when a tab screen is popped; it stays in place, and its 160 ms fade ends before
 * the incoming 200 ms fade.
 */
package com.galdarix.app.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal fun AnimatedContentTransitionScope<NavBackStackEntry>.TabPopExitTransition(): ExitTransition {
    // Same 160 ms plain fade as TabExitTransition, with no slide.
    return fadeOut(animationSpec = tween(160))
}
