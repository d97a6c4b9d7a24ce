/*
 * Holds one help message as Gson parses it, mapping snake_case JSON keys such as book_name onto
 * camelCase properties. It is the element type of the items list in JmHelpListResult.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every text field is nullable with a null default and id defaults to 0, so a message missing any
 * key still parses.
 */
data class JmHelpMessage(
    @SerializedName("id") val id: Long = 0L,
    @SerializedName("author") val author: String? = null,
    @SerializedName("date") val date: String? = null,
    @SerializedName("content") val content: String? = null,
    @SerializedName("book_name") val bookName: String? = null,
    @SerializedName("author_name") val authorName: String? = null,
    @SerializedName("novel_type") val novelType: String? = null,
    @SerializedName("update_status") val updateStatus: String? = null,
    @SerializedName("source") val source: String? = null,
    @SerializedName("category") val category: String? = null,
    @SerializedName("status") val status: String? = null,
)
