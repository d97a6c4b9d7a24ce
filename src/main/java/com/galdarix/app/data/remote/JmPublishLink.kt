/*
 * A named link with a url; "key" is optional and defaults to null.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class JmPublishLink(
    @SerializedName("name")
    val name: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("key")
    val key: String? = null
)
