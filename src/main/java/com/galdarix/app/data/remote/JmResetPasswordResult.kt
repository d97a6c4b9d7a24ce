/*
 * Reply to a reset request; its ok flag defaults to false when built without a value.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class JmResetPasswordResult(
    @SerializedName("ok") val ok: Boolean = false,
)
