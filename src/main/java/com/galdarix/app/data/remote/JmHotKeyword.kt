/*
 * A search keyword and its count as Gson parses them. Absent keys give an empty keyword and zero.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class JmHotKeyword(
    @SerializedName("keyword") val keyword: String = "",
    @SerializedName("count") val count: Int = 0,
)
