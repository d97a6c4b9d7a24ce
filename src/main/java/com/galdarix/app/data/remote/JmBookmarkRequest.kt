/*
 * Gson request body that serializes one non-null post ID under the key "post_id".
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class JmBookmarkRequest(
    @SerializedName("post_id") val postId: Long,
)
