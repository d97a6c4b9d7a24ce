package com.galdarix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.galdarix.app.ui.theme.JimeiTheme

/** 封面图：url 为空或加载失败时什么也不画，露出调用方的底色。 */
@Composable
fun CoverImage(
    url: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    if (url.isNullOrBlank()) return
    AsyncImage(
        model = url,
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale,
    )
}

/** 远程封面：加载中可显示闪烁底，失败时回退为渐变色块，不留空白。 */
@Composable
fun RemoteCoverImage(
    url: String?,
    description: String?,
    modifier: Modifier = Modifier,
    shimmer: Boolean = false,
) {
    var loading by remember(url) { mutableStateOf(true) }
    var failed by remember(url) { mutableStateOf(url.isNullOrBlank()) }
    Box(modifier) {
        if (failed) {
            Box(Modifier.fillMaxSize().background(JimeiTheme.gradients.plum))
        } else {
            if (shimmer && loading) Box(Modifier.fillMaxSize().background(Color(0x22FFFFFF)))
            AsyncImage(
                model = url,
                contentDescription = description,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                onSuccess = { loading = false },
                onError = { loading = false; failed = true },
            )
        }
    }
}

/** 轮播用的占位封面，按列表位置轮流取用。 */
object NovelCover {
    private val covers = listOf("cover_1", "cover_2", "cover_3")

    fun byIndex(index: Int): String =
        "android.resource://com.galdarix.app/drawable/" + covers[Math.floorMod(index, covers.size)]
}
