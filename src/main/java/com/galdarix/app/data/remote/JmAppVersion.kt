package com.galdarix.app.data.remote

import com.google.gson.annotations.SerializedName

/** App 更新检查返回。 */
data class JmAppVersion(
    @SerializedName("version_code") val versionCode: Int = 0,
    @SerializedName("version_name") val versionName: String? = null,
    @SerializedName("apk_url") val apkUrl: String? = null,
    @SerializedName("release_notes") val releaseNotes: String? = null,
    @SerializedName("force_update") val forceUpdate: Boolean = false,
    @SerializedName("banner") val banner: JmBanner? = null,
)
