/*
 * A keyword with a count that defaults to zero.
 */
package com.galdarix.app.domain.model

data class HotKeyword(
    val keyword: String,
    val count: Int = 0
)
