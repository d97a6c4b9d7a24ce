/*
 * Pairs a badge kind with its text, defaulting to kind NONE.
 */
package com.galdarix.app.domain.model

data class MoreBadge(val type: MoreBadgeType = MoreBadgeType.NONE, val text: String = "")
