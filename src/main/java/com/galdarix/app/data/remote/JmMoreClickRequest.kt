package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 「更多」条目点击上报体. */
data class JmMoreClickRequest(
    @SerializedName("entry_id") val entryId: String,
    @SerializedName("group_id") val groupId: String,
    @SerializedName("version") val version: Int,
)
