/*
 * Registers the app's navigation destinations on a NavGraphBuilder. Each route string is mapped,
 * with its declared arguments and optional transition lambdas, to a screen composable. The class
 * is itself a (NavGraphBuilder) -> Unit, so an instance can be passed wherever a graph builder
 * lambda is expected, and invoke adds every destination in one pass. The NavHostController given
 * to the constructor is the only state shared by the screens. Each content composable receives
 * that controller and no back-stack entry, so the arguments declared here are not passed to the
 * screens directly.
 */
package com.galdarix.app.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

/**
 * 导航路由表
 *
 * 这里只声明"路由存在、参数是什么、打开后渲染哪个页面"。
 */
internal class NavHostRoutes(
    private val navController: NavHostController,
) : (NavGraphBuilder) -> Unit {
    /**
     * Each composable call below adds one destination. Callers must navigate with the route string
     * exactly as written, filling any placeholder, for example "detail/42".
     */
    override fun invoke(graph: NavGraphBuilder) {
        // apply makes graph the receiver, so each composable call below resolves as an extension
        // on this builder.
        graph.apply {
            // ==================== 首页与主要页面 ====================

            // 首页 Tab 使用固定切换动画
            composable(
                "home",
                enterTransition = { TabEnterTransition() },
                exitTransition = { TabExitTransition() },
                popEnterTransition = { TabPopEnterTransition() },
                popExitTransition = { TabPopExitTransition() }
            ) {
                // The four Tab* lambdas are shared by home, discover, mine and more, so editing
                // them changes the switching animation between all four of these pages at once.
                HomeContent(navController)
            }

            // 发现 Tab
            composable(
                "discover",
                enterTransition = { TabEnterTransition() },
                exitTransition = { TabExitTransition() },
                popEnterTransition = { TabPopEnterTransition() },
                popExitTransition = { TabPopExitTransition() }
            ) {
                DiscoverContent(navController)
            }

            // 作品浏览页（无参数版本）
            composable(
                "browse",
                enterTransition = { BrowseEnterTransition() },
                exitTransition = { TabExitTransition() },
                popEnterTransition = { BrowseEnterTransition() },
                popExitTransition = { TabPopExitTransition() }
            ) {
                // This route uses BrowseEnterTransition for both enter and pop-enter, but the Tab
                // lambdas for both exits.
                BrowseContent(navController)
            }

            // 作品浏览页（带分类与标签参数版本）
            composable(
                route = "browse?category={category}&tag={tag}",
                arguments = listOf(
                    navArgument("category") { type = NavType.StringType; defaultValue = "" },
                    navArgument("tag") { type = NavType.StringType; defaultValue = "" }
                )
            ) {
                // This variant sets no transition lambdas, so the NavHost defaults apply. Both
                // query arguments default to "", so "browse?category=x" leaves tag as "".
                BrowseContent(navController)
            }

            // 发布页面
            composable(
                route = "publish?type={type}",
                arguments = listOf(navArgument("type") { type = NavType.StringType; defaultValue = "3" })
            ) {
                // When type is omitted the page gets 3, which PublishViewModel.initType takes as a
                // review. type is the form's key (review / shudan / help), as Route.publish sends it.
                PublishContent(navController)
            }

            // 我的 Tab 使用固定切换动画
            composable(
                "mine",
                enterTransition = { TabEnterTransition() },
                exitTransition = { TabExitTransition() },
                popEnterTransition = { TabPopEnterTransition() },
                popExitTransition = { TabPopExitTransition() }
            ) {
                MineContent(navController)
            }

            // 更多页面
            composable(
                "more",
                enterTransition = { TabEnterTransition() },
                exitTransition = { TabExitTransition() },
                popEnterTransition = { TabPopEnterTransition() },
                popExitTransition = { TabPopExitTransition() }
            ) {
                MoreContent(navController)
            }

            // ==================== 更多页子页面 ====================

            // 更多页内嵌网页
            composable(
                route = "more_web?url={url}&js={js}&title={title}",
                arguments = listOf(
                    navArgument("url") { type = NavType.StringType; defaultValue = "" },
                    navArgument("js") { type = NavType.StringType; defaultValue = "" },
                    navArgument("title") { type = NavType.StringType; defaultValue = "" }
                )
            ) {
                // url, js and title are query arguments that default to "". A url that itself
                // contains ? or & must be URL-encoded by the caller. Otherwise its own parameters
                // split off, and an unencoded "a?b=1&c=2" would cut url short.
                MoreWebContent(navController)
            }

            // ==================== 全局搜索 ====================

            composable("search") {
                SearchContent(navController)
            }

            // ==================== 认证相关 ====================

            composable("login") {
                LoginContent(navController)
            }

            composable("forget_password") {
                ForgetPasswordContent(navController)
            }

            // ==================== 用户功能 ====================

            composable("bookmarks") {
                BookmarksContent(navController)
            }

            composable("my_posts") {
                MyPostsContent(navController)
            }

            composable("my_comments") {
                MyCommentsContent(navController)
            }

            composable("user_info") {
                UserInfoContent(navController)
            }

            // ==================== 通知 ====================

            composable("notifications") {
                NotificationContent(navController)
            }

            // ==================== 排行榜 ====================

            composable(
                route = "ranking/{type}",
                arguments = listOf(navArgument("type") { type = NavType.StringType })
            ) {
                // type is a required path segment with no default, so a bare "ranking" matches
                // this destination only if a segment follows, as in "ranking/x".
                RankingContent(navController)
            }

            // 积分排行榜（独立路由）
            composable("points_ranking") {
                // points_ranking is its own route and not a type value of ranking/{type}.
                PointsRankingContent(navController)
            }

            // ==================== 作品详情 ====================

            composable(
                route = "detail/{novelId}",
                arguments = listOf(navArgument("novelId") { type = NavType.StringType })
            ) {
                // novelId is a required path segment declared as StringType, so "detail/42" keeps
                // "42" as text rather than parsing it as a number.
                DetailContent(navController)
            }
        }
    }
}
