package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * 排行榜条目。
 */
data class JmPointsRankingEntry(
    @SerializedName("rank") val rank: Int = 0,
    @SerializedName("user_id") val userId: Long = 0,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("avatar") val avatar: String? = null,
    @SerializedName("points") val points: Int = 0,
    @SerializedName("total_days") val totalDays: Int = 0,
    @SerializedName("streak") val streak: Int = 0,
)
