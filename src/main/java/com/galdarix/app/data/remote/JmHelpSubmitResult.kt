/*
 * Carries the reply to submitting a help message: a success flag and an id.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * With no ok key in the reply, ok stays false.
 */
data class JmHelpSubmitResult(
    @SerializedName("ok") val ok: Boolean = false,
    @SerializedName("id") val id: Long = 0L,
)
