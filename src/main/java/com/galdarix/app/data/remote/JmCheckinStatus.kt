package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 签到状态。 */
data class JmCheckinStatus(
    @SerializedName("today_checked") val todayChecked: Boolean = false,
    @SerializedName("streak") val streak: Int = 0,
    @SerializedName("total_days") val totalDays: Int = 0,
    @SerializedName("points") val points: Int = 0,
    @SerializedName("month") val month: List<Boolean> = emptyList(),
)
