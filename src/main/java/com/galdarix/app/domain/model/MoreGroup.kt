/*
 * Holds a titled group of entries whose order value defaults to 100 and whose entry list defaults
 * to empty.
 */
package com.galdarix.app.domain.model

data class MoreGroup(
    val id: String,
    val title: String,
    val order: Int = 100,
    val entries: List<MoreEntry> = emptyList()
)
