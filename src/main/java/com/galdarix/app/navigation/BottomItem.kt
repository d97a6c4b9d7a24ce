package com.galdarix.app.navigation

/**
 * Private to this file, so only code in this file can create one.
 */
private data class BottomItem(val route: String, val label: Int, val icon: Int)
