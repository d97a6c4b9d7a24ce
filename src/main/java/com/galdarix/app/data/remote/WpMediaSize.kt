/*
 * Gson model for one value in the sizes map, carrying only its nullable source_url.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class WpMediaSize(
    @SerializedName("source_url") val sourceUrl: String?
)
