/*
 * Builds the forward enter animation: the new screen slides in from the right while fading in.
 * Both parts start together, so opacity is full at 220 ms while the slide runs to 300 ms.
 */
package com.galdarix.app.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal fun AnimatedContentTransitionScope<NavBackStackEntry>.NavHostEnterTransition(): EnterTransition {
    // `+` joins slide and fade into one EnterTransition; the offset function receives the
    // content's full width in pixels, giving 216 px on a 1080 px screen.
    return slideInHorizontally(
        animationSpec = tween(300, easing = FastOutSlowInEasing),
        initialOffsetX = ::EnterSlideOffset
    ) + fadeIn(animationSpec = tween(220))
}
