/*
 * Maps a ticket response through Gson, and any field missing from the payload keeps its declared
 * default.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class JmWebTicketResult(
    @SerializedName("ok") val ok: Boolean = false,
    @SerializedName("ticket") val ticket: String? = null,
    @SerializedName("expires_in") val expiresIn: Int = 0,
)
