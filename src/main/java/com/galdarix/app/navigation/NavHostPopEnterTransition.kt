/*
 * Builds the back-navigation enter animation: the revealed screen slides in from the left over 300
 * ms while fading in over 220 ms.
 */
package com.galdarix.app.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal fun AnimatedContentTransitionScope<NavBackStackEntry>.NavHostPopEnterTransition(): EnterTransition {
    // PopEnterSlideOffset is the negation of EnterSlideOffset, so on a 1080 px width the start is
    // -216 px instead of 216, mirroring the forward direction.
    return slideInHorizontally(
        animationSpec = tween(300, easing = FastOutSlowInEasing),
        initialOffsetX = ::PopEnterSlideOffset
    ) + fadeIn(animationSpec = tween(220))
}
