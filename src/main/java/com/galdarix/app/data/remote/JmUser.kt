package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * 用户信息。
 */
data class JmUser(
    @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String?,
    @SerializedName("display_name") val displayName: String?,
    @SerializedName("avatar") val avatar: String?,
    @SerializedName("email") val email: String? = null,
    @SerializedName("registered") val registered: String? = null,
    @SerializedName("registered_ts") val registeredTs: Long = 0,
)
