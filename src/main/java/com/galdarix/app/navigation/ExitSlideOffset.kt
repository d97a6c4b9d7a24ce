/*
 * Target offset for a forward slide-out: an eighth of the width leftward, e.g. 1080 → -135 px.
 */
package com.galdarix.app.navigation

internal fun ExitSlideOffset(
    fullWidth: Int
): Int = -fullWidth / 8
