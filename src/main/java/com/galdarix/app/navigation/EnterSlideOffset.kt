/*
 * Start offset for a forward slide-in: a fifth of the width to the right, e.g. 1080 → 216 px.
 */
package com.galdarix.app.navigation

internal fun EnterSlideOffset(
    fullWidth: Int
): Int = fullWidth / 5
