/*
 * View reply with ok, view_count and deduped, each defaulting to false or zero.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class JmViewResult(
    @SerializedName("ok") val ok: Boolean = false,
    @SerializedName("view_count") val viewCount: Long = 0,
    @SerializedName("deduped") val deduped: Boolean = false,
)
