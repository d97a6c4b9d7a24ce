/*
 * Holds a ranking reply: a missing "list" becomes empty, a missing "me_rank" null.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class JmPointsRankingResult(
    @SerializedName("list")
    val list: List<JmPointsRankingEntry> = emptyList(),
    @SerializedName("me_rank")
    val meRank: Int? = null
)
