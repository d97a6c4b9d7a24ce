package com.galdarix.app.navigation

/**
 * Leaves a quarter of the width rightward; 1080 px gives 270.
 */
internal fun PopExitSlideOffset(
    it: Int
): Int = it / 4
