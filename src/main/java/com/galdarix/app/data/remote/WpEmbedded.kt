package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** _embedded 中的 wp:featuredmedia（封面）。 */
data class WpEmbedded(
    @SerializedName("wp:featuredmedia") val featuredMedia: List<WpMedia> = emptyList()
)
