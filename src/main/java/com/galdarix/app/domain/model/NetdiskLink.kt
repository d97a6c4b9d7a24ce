/*
 * Holds a provider, which is a free String rather than NetDiskType, and a URL, with the extract
 * code and token both null when not given.
 */
package com.galdarix.app.domain.model

data class NetdiskLink(
    val provider: String,
    val url: String,
    val extractCode: String? = null,
    val token: String? = null
)
