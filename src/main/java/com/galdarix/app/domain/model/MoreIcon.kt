/*
 * Models an icon as exactly one of three cases: Default, a local key or a URL, so a `when` over
 * them can be exhaustive.
 */
package com.galdarix.app.domain.model

sealed class MoreIcon {
    object Default : MoreIcon()
    data class Local(val key: String) : MoreIcon()
    data class Url(val url: String) : MoreIcon()
}
