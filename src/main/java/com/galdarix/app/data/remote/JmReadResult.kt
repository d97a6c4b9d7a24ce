/*
 * Reply holding one flag; a missing "ok" reads as false.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class JmReadResult(
    @SerializedName("ok")
    val ok: Boolean = false
)
