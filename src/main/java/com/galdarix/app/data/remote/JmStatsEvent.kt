package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * 统计上报体。device_id 必填,user_id 可选。
 */
data class JmStatsEvent(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("event")     val event: String,
    @SerializedName("user_id")   val userId: Long? = null,
)
