package com.galdarix.app

/**
 * 1500 ms, or 1.5 seconds.
 */
private const val STARTUP_DEFER_MS = 1500L
