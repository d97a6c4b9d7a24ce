/*
 * Bundles groups of entries with a version, tab and host list.
 */
package com.galdarix.app.domain.model

data class MoreConfig(
    val version: Int = 0,
    val unchanged: Boolean = false,
    val tab: MoreTab = MoreTab(),
    val hosts: List<String> = emptyList(),
    val groups: List<MoreGroup> = emptyList(),
) {
    /**
     * True only if some group has an entry; false when groups is empty.
     */
    fun hasContent(): Boolean = groups.any { it.entries.isNotEmpty() }
}
