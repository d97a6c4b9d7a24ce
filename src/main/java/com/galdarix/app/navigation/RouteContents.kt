package com.galdarix.app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.galdarix.app.feature.browse.BrowseScreen
import com.galdarix.app.feature.home.HomeScreen
import com.galdarix.app.feature.mine.MineScreen
import com.galdarix.app.feature.points.PointsRankingScreen
import com.galdarix.app.feature.ranking.RankingScreen

/*
 * 每条路由渲染的页面。页面本身还没接进构建（pom 的 android.excludedSources）的路由先留空，
 * 由该页面的工作接上。
 */

@Composable
internal fun HomeContent(navController: NavHostController) {
    HomeScreen(navController)
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun DiscoverContent(navController: NavHostController) {
}

@Composable
internal fun BrowseContent(navController: NavHostController) {
    // 无参数的 "browse" 没有这两个参数，取到 null
    val args = remember { navController.currentBackStackEntry?.arguments }
    BrowseScreen(navController, initialCategory = args?.getString("category"), initialTag = args?.getString("tag"))
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun PublishContent(navController: NavHostController) {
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
internal fun RankingContent(navController: NavHostController) {
    // 进入时的那一条返回栈记录带着 type；转场中 currentBackStackEntry 会变，故只取一次。
    val type = remember { navController.currentBackStackEntry?.arguments?.getString("type") }.orEmpty()
    RankingScreen(navController, type)
}

@Composable
internal fun PointsRankingContent(navController: NavHostController) {
    PointsRankingScreen(navController)
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun DetailContent(navController: NavHostController) {
}
