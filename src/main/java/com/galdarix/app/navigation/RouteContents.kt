package com.galdarix.app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.galdarix.app.feature.browse.BrowseScreen
import com.galdarix.app.feature.community.CommunityScreen
import com.galdarix.app.feature.home.HomeScreen
import com.galdarix.app.feature.mine.MineScreen
import com.galdarix.app.feature.publish.PublishScreen

/*
 * 每条路由渲染的页面。页面本身还没接进构建（pom 的 android.excludedSources）的路由先留空，
 * 由该页面的工作接上。
 */

@Composable
internal fun HomeContent(navController: NavHostController) {
    HomeScreen(navController)
}

@Composable
internal fun DiscoverContent(navController: NavHostController) {
    CommunityScreen(navController)
}

@Composable
internal fun BrowseContent(navController: NavHostController) {
    // 无参数的 "browse" 没有这两个参数，取到 null
    val args = remember { navController.currentBackStackEntry?.arguments }
    BrowseScreen(navController, initialCategory = args?.getString("category"), initialTag = args?.getString("tag"))
}

@Composable
internal fun PublishContent(navController: NavHostController) {
    // 进入时的 entry 就是本页，记下它的 type（review / shudan / help）
    val type = remember { navController.currentBackStackEntry?.arguments?.getString("type") }
    PublishScreen(navController, type.orEmpty())
}

@Composable
internal fun MineContent(navController: NavHostController) {
    MineScreen(navController)
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun MoreContent(navController: NavHostController) {
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun MoreWebContent(navController: NavHostController) {
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun SearchContent(navController: NavHostController) {
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun LoginContent(navController: NavHostController) {
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun ForgetPasswordContent(navController: NavHostController) {
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun BookmarksContent(navController: NavHostController) {
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun MyPostsContent(navController: NavHostController) {
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun MyCommentsContent(navController: NavHostController) {
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun UserInfoContent(navController: NavHostController) {
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun NotificationContent(navController: NavHostController) {
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun RankingContent(navController: NavHostController) {
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun PointsRankingContent(navController: NavHostController) {
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun DetailContent(navController: NavHostController) {
}
