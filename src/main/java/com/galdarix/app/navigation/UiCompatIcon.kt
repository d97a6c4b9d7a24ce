package com.galdarix.app.navigation

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

/** 资源图标（矢量或位图）. */
@Composable
internal fun UiCompatIcon(iconRes: Int, contentDescription: String?) {
    Icon(painter = painterResource(iconRes), contentDescription = contentDescription)
}
