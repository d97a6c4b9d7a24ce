/*
 * Enter animation when a tab screen is revealed by going back; only opacity changes, using the
 * default tween easing.
 */
package com.galdarix.app.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal fun AnimatedContentTransitionScope<NavBackStackEntry>.TabPopEnterTransition(): EnterTransition {
    // Same 200 ms plain fade as TabEnterTransition, with no slide.
    return fadeIn(animationSpec = tween(200))
}
