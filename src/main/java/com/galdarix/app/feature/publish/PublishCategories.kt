/*
 * Fixed set of three publish categories, plus a separate "shudan" category key constant.
 */
package com.galdarix.app.feature.publish

import com.galdarix.app.data.remote.JmCategory

internal const val SHUDAN_CATEGORY = "shudan"
internal val PUBLISH_CATEGORIES = listOf(
    JmCategory(8, "yq", "言情"),
    JmCategory(9, "dm", "耽美"),
    JmCategory(15566, "qt", "其他"),
)
