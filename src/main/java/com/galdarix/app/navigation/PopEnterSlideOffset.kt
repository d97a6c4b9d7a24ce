/*
 * Start offset for a back slide-in: a fifth of the width to the left, e.g. 1080 → -216 px.
 */
package com.galdarix.app.navigation

internal fun PopEnterSlideOffset(
    fullWidth: Int
): Int = -fullWidth / 5
