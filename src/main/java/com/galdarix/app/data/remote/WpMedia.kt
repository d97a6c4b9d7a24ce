/*
 * Gson model of a media JSON object, holding its source_url and an optional media_details block.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class WpMedia(
    @SerializedName("source_url") val sourceUrl: String?,
    @SerializedName("media_details") val mediaDetails: WpMediaDetails? = null
)
