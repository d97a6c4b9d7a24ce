package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** App 公告横幅。 */
data class JmBanner(
    @SerializedName("text") val text: String? = null,
    @SerializedName("enabled") val enabled: Boolean = false,
)
