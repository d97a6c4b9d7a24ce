/*
 * Draws an entry icon for the "more" section from a MoreIcon, using a local key whitelist, a
 * remote URL loaded by Coil, or a default. Every path ends at the same grid drawable on failure,
 * so an unknown key, a failed or null URL and the default case all look alike.
 */
package com.galdarix.app.feature.more

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImage
import com.galdarix.app.R
import com.galdarix.app.domain.model.MoreIcon

/**
 * 「更多」区域图标的统一映射与渲染组件。
 *
 * - [MoreIcon.Local]：内置图标 key，查表映射到 drawable。
 * - [MoreIcon.Url]：远程 URL，Coil 加载，失败由占位/回退兜底。
 * - [MoreIcon.Default] 或未知 key：回退到默认 drawable（ic_layout_grid）。
 */
@Composable
fun MoreEntryIcon(icon: MoreIcon, modifier: Modifier = Modifier) {
    // Only the local and default branches use this tint, so downloaded images keep their own
    // colors.
    val tint = MaterialTheme.colorScheme.primary
    // Every branch passes a null content description, so the icon is treated as decorative.
    when (icon) {
        is MoreIcon.Local ->
            Icon(
                painter = painterResource(moreIconRes(icon.key)),
                contentDescription = null,
                modifier = modifier,
                tint = tint,
            )
        is MoreIcon.Url ->
            AsyncImage(
                model = icon.url,
                contentDescription = null,
                modifier = modifier,
                placeholder = painterResource(FALLBACK_ICON),
                error = painterResource(FALLBACK_ICON),
                fallback = painterResource(FALLBACK_ICON),
            )
        // This case is matched by equality, not by type, and it draws the same drawable that an
        // unknown Local key resolves to.
        MoreIcon.Default ->
            Icon(
                painter = painterResource(FALLBACK_ICON),
                contentDescription = null,
                modifier = modifier,
                tint = tint,
            )
    }
}

/** 按 key 取 drawable 资源，未知 key 回退到默认图标。 */
internal fun moreIconRes(key: String): Int = MORE_ICON_MAP[key] ?: FALLBACK_ICON

// 白名单：key ↔ 资源。
private val MORE_ICON_MAP: Map<String, Int> = mapOf(
    "ic_alert_triangle" to R.drawable.ic_alert_triangle,
    "ic_arrow_left" to R.drawable.ic_arrow_left,
    "ic_arrow_up_right" to R.drawable.ic_arrow_up_right,
    "ic_book" to R.drawable.ic_book,
    "ic_bookmark" to R.drawable.ic_bookmark,
    "ic_bookmark_filled" to R.drawable.ic_bookmark_filled,
    "ic_category" to R.drawable.ic_category,
    "ic_cloud" to R.drawable.ic_cloud,
    "ic_compass" to R.drawable.ic_compass,
    "ic_external_link" to R.drawable.ic_external_link,
    "ic_file_question" to R.drawable.ic_file_question,
    "ic_file_text" to R.drawable.ic_file_text,
    "ic_heart" to R.drawable.ic_heart,
    "ic_home" to R.drawable.ic_home,
    "ic_layout_grid" to R.drawable.ic_layout_grid,
    "ic_person" to R.drawable.ic_person,
    "ic_search" to R.drawable.ic_search,
    "ic_send" to R.drawable.ic_send,
    "ic_share_2" to R.drawable.ic_share_2,
)

/**
 * This drawable is also in the map under "ic_layout_grid", so that key and any missing key such as
 * "ic_star" give the same image.
 */
private val FALLBACK_ICON = R.drawable.ic_layout_grid
