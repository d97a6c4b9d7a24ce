/*
 * The kinds a MoreBadge can take; NONE is its default.
 */
package com.galdarix.app.domain.model

enum class MoreBadgeType { NONE, TEXT, DOT }
