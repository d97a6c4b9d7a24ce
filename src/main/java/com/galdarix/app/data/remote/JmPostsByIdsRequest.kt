/*
 * Request body that Gson writes as an object holding one "ids" array.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

data class JmPostsByIdsRequest(
    @SerializedName("ids")
    val ids: List<Long>
)
