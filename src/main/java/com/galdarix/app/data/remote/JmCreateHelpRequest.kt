package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 提交求助请求体. */
data class JmCreateHelpRequest(
    @SerializedName("contact_type") val contactType: String,
    @SerializedName("qq") val qqNumber: String? = null,
    @SerializedName("email") val contactEmail: String? = null,
    @SerializedName("book_name") val bookName: String? = null,
    @SerializedName("author_name") val authorName: String? = null,
    @SerializedName("novel_type") val novelType: String? = null,
    @SerializedName("update_status") val updateStatus: String? = null,
    @SerializedName("source_type") val sourceType: String? = null,
    @SerializedName("source_custom") val sourceCustom: String? = null,
    @SerializedName("content") val helpContent: String? = null,
    @SerializedName("category") val helpCategory: String
)
