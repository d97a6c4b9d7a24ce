/*
 * Exit animation for the tab being left: a 160 ms fade-out with no slide, shorter than the
 * incoming 200 ms fade-in.
 */
package com.galdarix.app.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal fun AnimatedContentTransitionScope<NavBackStackEntry>.TabExitTransition(): ExitTransition {
    return fadeOut(animationSpec = tween(160))
}
