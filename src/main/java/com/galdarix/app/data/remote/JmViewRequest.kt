/*
 * Request body that names the device under the device_id JSON key.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class JmViewRequest(
    @SerializedName("device_id") val deviceId: String,
)
