package com.galdarix.app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.galdarix.app.feature.login.ForgetPasswordScreen
import com.galdarix.app.feature.login.LoginScreen
import com.galdarix.app.feature.more.MoreScreen
import com.galdarix.app.feature.more.MoreWebScreen
import com.galdarix.app.feature.userinfo.UserInfoScreen

/*
 * 每条路由渲染的页面。页面本身还没接进构建（pom 的 android.excludedSources）的路由先留空，
 * 由该页面的工作接上。
 */

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun HomeContent(navController: NavHostController) {
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun DiscoverContent(navController: NavHostController) {
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun BrowseContent(navController: NavHostController) {
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun PublishContent(navController: NavHostController) {
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun MineContent(navController: NavHostController) {
}

@Composable
internal fun MoreContent(navController: NavHostController) {
    MoreScreen(navController)
}

@Composable
internal fun MoreWebContent(navController: NavHostController) {
    // 参数在进入时取一次：返回动画期间 currentBackStackEntry 已是上一页
    val args = remember { navController.currentBackStackEntry?.arguments }
    MoreWebScreen(
        navController,
        url = args?.getString("url").orEmpty(),
        js = args?.getString("js") == "1",
        title = args?.getString("title").orEmpty(),
    )
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun SearchContent(navController: NavHostController) {
}

@Composable
internal fun LoginContent(navController: NavHostController) {
    LoginScreen(navController)
}

@Composable
internal fun ForgetPasswordContent(navController: NavHostController) {
    ForgetPasswordScreen(navController)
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
internal fun UserInfoContent(navController: NavHostController) {
    UserInfoScreen(navController)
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
