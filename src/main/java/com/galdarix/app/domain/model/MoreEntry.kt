/*
 * One item with display fields and an action; defaults are order 100, no badge, requiresLogin
 * false and MoreAction.None.
 */
package com.galdarix.app.domain.model

data class MoreEntry(
    val id: String,
    val title: String,
    val subtitle: String = "",
    val icon: MoreIcon = MoreIcon.Default,
    val order: Int = 100,
    val badge: MoreBadge = MoreBadge(),
    val requiresLogin: Boolean = false,
    val action: MoreAction = MoreAction.None,
)
