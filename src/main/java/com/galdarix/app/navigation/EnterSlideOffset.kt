package com.galdarix.app.navigation

/**
 * Starts a fifth of the width to the right; 1080 px gives 216.
 */
internal fun EnterSlideOffset(
    it: Int
): Int = it / 5
