package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 分类。 */
data class JmCategory(
    @SerializedName("id") val id: Long,
    @SerializedName("slug") val slug: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("count") val count: Int = 0,
)
