/*
 * Enter animation for switching to a tab: a 200 ms fade-in with no slide, so the new tab appears
 * in place.
 */
package com.galdarix.app.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal fun AnimatedContentTransitionScope<NavBackStackEntry>.TabEnterTransition(): EnterTransition {
    return fadeIn(animationSpec = tween(200))
}
