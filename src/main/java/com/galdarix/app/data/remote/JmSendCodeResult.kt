/*
 * Reply to a send-code call; the defaults are sent false, expiresIn 600 and resendAfter 60.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class JmSendCodeResult(
    @SerializedName("sent") val sent: Boolean = false,
    @SerializedName("expires_in") val expiresIn: Int = 600,
    @SerializedName("resend_after") val resendAfter: Int = 60,
)
