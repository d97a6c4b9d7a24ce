/*
 * Upload reply with a nullable url and an id that defaults to 0.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class JmUploadResult(
    @SerializedName("url") val url: String?,
    @SerializedName("id") val id: Long = 0,
)
