/*
 * Models one page of help messages as Gson reads it from JSON: a total count, the page number, the
 * page size and that page's items.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson uses the no-arg constructor and an absent key keeps its
 * default. For example, a reply without per_page gives perPage 10.
 */
data class JmHelpListResult(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("page") val page: Int = 1,
    @SerializedName("per_page") val perPage: Int = 10,
    @SerializedName("items") val items: List<JmHelpMessage> = emptyList(),
)
