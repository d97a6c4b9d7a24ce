/*
 * Gson model of media_details, mapping each key of the sizes object to a WpMediaSize.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class WpMediaDetails(
    @SerializedName("sizes") val sizes: Map<String, WpMediaSize> = emptyMap()
)
