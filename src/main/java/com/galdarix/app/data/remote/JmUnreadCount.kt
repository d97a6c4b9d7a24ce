/*
 * Wrapper for an unread total; its single count defaults to zero.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class JmUnreadCount(
    @SerializedName("count") val count: Int = 0,
)
