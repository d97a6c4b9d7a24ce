package com.galdarix.app.feature.detail

/**
 * Five seconds, in milliseconds; the L suffix makes it a Long.
 */
private const val VIEW_STAY_MS = 5000L
