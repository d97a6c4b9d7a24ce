package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Wraps a JSON object whose only mapped key is rendered, read as nullable text.
 */
data class WpRendered(
    @SerializedName("rendered") val rendered: String?
)
