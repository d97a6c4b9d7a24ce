/*
 * Supplies the enter animation for a browse destination, a fade-in only, so content appears in
 * place without sliding.
 */
package com.galdarix.app.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

/**
 * The 200 ms tween uses the default tween easing; no slide offset is involved.
 */
internal fun AnimatedContentTransitionScope<NavBackStackEntry>.BrowseEnterTransition(): EnterTransition {
    // Same 200 ms plain fade as TabEnterTransition and TabPopEnterTransition.
    return fadeIn(animationSpec = tween(200))
}
