package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** 「更多」页远程配置；version 未变时只回 unchanged. */
data class JmMoreConfig(
    @SerializedName("version") val version: Int = 0,
    @SerializedName("unchanged") val unchanged: Boolean = false,
    @SerializedName("tab") val tab: JmMoreTab? = null,
    @SerializedName("security") val security: JmMoreSecurity? = null,
    @SerializedName("groups") val groups: List<JmMoreGroup>? = null,
)

/** 「更多」Tab 开关. */
data class JmMoreTab(
    @SerializedName("enabled") val enabled: Boolean? = null,
)

/** 网页动作的 host 白名单. */
data class JmMoreSecurity(
    @SerializedName("hosts") val hosts: List<String>? = null,
)

data class JmMoreGroup(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("order") val order: Int? = null,
    @SerializedName("entries") val entries: List<JmMoreEntry>? = null,
)

/** 版本闸门：0 = 不限. */
data class JmMoreEntry(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("icon") val icon: JmMoreIcon? = null,
    @SerializedName("order") val order: Int? = null,
    @SerializedName("badge") val badge: JmMoreBadge? = null,
    @SerializedName("requires_login") val requiresLogin: Boolean = false,
    @SerializedName("min_app_version") val minAppVersion: Int = 0,
    @SerializedName("max_app_version") val maxAppVersion: Int = 0,
    @SerializedName("action") val action: JmMoreAction? = null,
)

/** type: local / url. */
data class JmMoreIcon(
    @SerializedName("type") val type: String? = null,
    @SerializedName("value") val value: String? = null,
)

/** type: none / dot / text. */
data class JmMoreBadge(
    @SerializedName("type") val type: String? = null,
    @SerializedName("text") val text: String? = null,
)

/** type: route / web / external / copy / share / post / category / none. */
data class JmMoreAction(
    @SerializedName("type") val type: String? = null,
    @SerializedName("value") val value: String? = null,
    @SerializedName("params") val params: Map<String, String>? = null,
)
