package com.galdarix.app.navigation

import com.galdarix.app.R
import com.galdarix.app.domain.model.MoreTab

/**
 * label is a string resource, iconRes a drawable resource.
 */
internal data class BottomItem(val route: String, val label: Int, val iconRes: Int)

/** 底栏 Tab；「更多」只在后台配置开启时出现。 */
internal fun buildBottomItems(moreTab: MoreTab): List<BottomItem> = listOfNotNull(
    BottomItem(Route.HOME, R.string.tab_home, R.drawable.ic_home),
    BottomItem(Route.BROWSE, R.string.tab_browse, R.drawable.ic_category),
    BottomItem(Route.DISCOVER, R.string.tab_discover, R.drawable.ic_compass),
    BottomItem(Route.MINE, R.string.tab_mine, R.drawable.ic_person),
    BottomItem(Route.MORE, R.string.tab_more, R.drawable.ic_layout_grid).takeIf { moreTab.enabled },
)
