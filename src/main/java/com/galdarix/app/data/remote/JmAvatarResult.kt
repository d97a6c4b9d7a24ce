/*
 * Gson-mapped response holding the avatar URL read from "avatar_url", which may be null.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class JmAvatarResult(
    @SerializedName("avatar_url") val avatarUrl: String?,
)
