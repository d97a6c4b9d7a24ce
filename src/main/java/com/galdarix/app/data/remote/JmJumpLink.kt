/*
 * One entry in JmJumpResult's links list, giving a provider, a URL and an extract code.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * No field has a default, so Gson builds it without running the constructor, and any absent key
 * leaves that field null.
 */
data class JmJumpLink(
    @SerializedName("provider") val provider: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("extract_code") val extractCode: String?,
)
