/*
 * Carries a single flag that is true unless set otherwise.
 */
package com.galdarix.app.domain.model

data class MoreTab(
    val enabled: Boolean = true
)
