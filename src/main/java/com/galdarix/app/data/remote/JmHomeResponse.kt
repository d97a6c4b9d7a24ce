/*
 * Groups three post lists and an app version. Here posts and pack use their property names as JSON
 * keys, while editor_picks is renamed.
 */
package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * An absent list stays null here rather than empty, so callers must handle null.
 */
data class JmHomeResponse(
    val posts: List<JmPost>? = null,
    @SerializedName("editor_picks") val editorPicks: List<JmPost>? = null,
    val pack: List<JmPost>? = null,
    val version: JmAppVersion? = null,
)
