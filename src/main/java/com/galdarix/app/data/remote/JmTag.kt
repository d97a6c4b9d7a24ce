/*
 * Tag record; name has no default, so Kotlin callers must always supply it.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class JmTag(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("slug") val slug: String? = null,
    @SerializedName("name") val name: String?,
    @SerializedName("count") val count: Int = 0,
)
