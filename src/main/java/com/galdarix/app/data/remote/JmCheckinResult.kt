package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 签到结果。 */
data class JmCheckinResult(
    @SerializedName("checked") val checked: Boolean,
    @SerializedName("reason") val reason: String? = null,
    @SerializedName("streak") val streak: Int = 0,
    @SerializedName("total_days") val totalDays: Int = 0,
    @SerializedName("reward") val reward: Int = 0,
    @SerializedName("points") val points: Int = 0,
)
