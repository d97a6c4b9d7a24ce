/*
 * Builds the forward exit animation for the screen being covered: it shifts left over 300 ms while
 * fading out over 200 ms.
 */
package com.galdarix.app.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal fun AnimatedContentTransitionScope<NavBackStackEntry>.NavHostExitTransition(): ExitTransition {
    // Paired with NavHostEnterTransition, both screens move leftward, this one by less: -135
    // versus 216 px start offset on a 1080 px width.
    return slideOutHorizontally(
        animationSpec = tween(300, easing = FastOutSlowInEasing),
        targetOffsetX = ::ExitSlideOffset
    ) + fadeOut(animationSpec = tween(200))
}
