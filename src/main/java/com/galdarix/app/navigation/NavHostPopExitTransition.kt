/*
 * Builds the back-navigation exit animation: the popped screen slides right by a quarter of its
 * width while fading out.
 */
package com.galdarix.app.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal fun AnimatedContentTransitionScope<NavBackStackEntry>.NavHostPopExitTransition(): ExitTransition {
    // Timings are shorter than the forward ones, 280 ms slide and 180 ms fade; on a 1080 px width
    // the slide ends at 270 px.
    return slideOutHorizontally(
        animationSpec = tween(280, easing = FastOutSlowInEasing),
        targetOffsetX = ::PopExitSlideOffset
    ) + fadeOut(animationSpec = tween(180))
}
