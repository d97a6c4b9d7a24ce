/*
 * Gson-mapped request that pairs a token and a device id with an optional pan type.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * token and deviceId must be given when building it. panType may be left out and then defaults to
 * null.
 */
data class JmJumpRequest(
    @SerializedName("token") val token: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("pan_type") val panType: String? = null,
)
