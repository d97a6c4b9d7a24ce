package com.galdarix.app.navigation

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.galdarix.app.feature.bookmarks.BookmarksScreen
import com.galdarix.app.feature.browse.BrowseScreen
import com.galdarix.app.feature.community.CommunityScreen
import com.galdarix.app.feature.detail.NovelDetailScreen
import com.galdarix.app.feature.home.HomeScreen
import com.galdarix.app.feature.login.ForgetPasswordScreen
import com.galdarix.app.feature.login.LoginScreen
import com.galdarix.app.feature.mine.MineScreen
import com.galdarix.app.feature.more.MoreScreen
import com.galdarix.app.feature.more.MoreWebScreen
import com.galdarix.app.feature.mycomments.MyCommentsScreen
import com.galdarix.app.feature.myposts.MyPostsScreen
import com.galdarix.app.feature.notifications.NotificationScreen
import com.galdarix.app.feature.points.PointsRankingScreen
import com.galdarix.app.feature.publish.PublishScreen
import com.galdarix.app.feature.ranking.RankingScreen
import com.galdarix.app.feature.search.SearchScreen
import com.galdarix.app.feature.userinfo.UserInfoScreen

/*
 * 每条路由渲染的页面。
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
    val args = rememberEntryArguments(navController)
    BrowseScreen(navController, initialCategory = args?.getString("category"), initialTag = args?.getString("tag"))
}

@Composable
internal fun PublishContent(navController: NavHostController) {
    // type：review / shudan / help
    val type = rememberEntryArguments(navController)?.getString("type")
    PublishScreen(navController, type.orEmpty())
}

@Composable
internal fun MineContent(navController: NavHostController) {
    MineScreen(navController)
}

@Composable
internal fun MoreContent(navController: NavHostController) {
    MoreScreen(navController)
}

@Composable
internal fun MoreWebContent(navController: NavHostController) {
    val args = rememberEntryArguments(navController)
    MoreWebScreen(
        navController,
        url = args?.getString("url").orEmpty(),
        js = args?.getString("js") == "1",
        title = args?.getString("title").orEmpty(),
    )
}

@Composable
internal fun SearchContent(navController: NavHostController) {
    SearchScreen(navController)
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
internal fun BookmarksContent(navController: NavHostController) {
    BookmarksScreen(navController)
}

@Composable
internal fun MyPostsContent(navController: NavHostController) {
    MyPostsScreen(navController)
}

@Composable
internal fun MyCommentsContent(navController: NavHostController) {
    MyCommentsScreen(navController)
}

@Composable
internal fun UserInfoContent(navController: NavHostController) {
    UserInfoScreen(navController)
}

@Composable
internal fun NotificationContent(navController: NavHostController) {
    NotificationScreen(navController)
}

@Composable
internal fun RankingContent(navController: NavHostController) {
    val type = rememberEntryArguments(navController)?.getString("type").orEmpty()
    RankingScreen(navController, type)
}

@Composable
internal fun PointsRankingContent(navController: NavHostController) {
    PointsRankingScreen(navController)
}

@Composable
internal fun DetailContent(navController: NavHostController) {
    val novelId = rememberEntryArguments(navController)?.getString("novelId").orEmpty()
    NovelDetailScreen(navController, novelId)
}

/**
 * 本页打开时那条返回栈记录的参数，只取一次：转场（如返回动画）中 currentBackStackEntry 已是别的页。
 */
@Composable
private fun rememberEntryArguments(navController: NavHostController): Bundle? =
    remember { navController.currentBackStackEntry?.arguments }
