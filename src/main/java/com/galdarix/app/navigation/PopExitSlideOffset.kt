/*
 * Target offset for a back slide-out: a quarter of the width to the right, e.g. 1080 → 270 px.
 */
package com.galdarix.app.navigation

internal fun PopExitSlideOffset(
    fullWidth: Int
): Int = fullWidth / 4
