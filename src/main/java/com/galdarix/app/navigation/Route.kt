/*
 * Holds the navigation route templates and builder functions that fill them in. Templates with
 * {name} placeholders declare the arguments, and the builders produce concrete routes that match
 * them. Free text is passed through Uri.encode so it stays inside its own query value.
 */
package com.galdarix.app.navigation

import android.net.Uri

object Route {
    const val HOME = "home"
    const val BROWSE = "browse"
    /**
     * Both browse and browseTag build this pattern and leave the other argument empty.
     */
    const val BROWSE_CATEGORY = "browse?category={category}&tag={tag}"
    const val DISCOVER = "discover"
    const val BOOKMARKS = "bookmarks"
    const val MINE = "mine"

    const val DETAIL = "detail/{novelId}"
    const val PUBLISH = "publish?type={type}"
    const val SEARCH = "search"
    const val RANKING = "ranking/{type}"
    const val NOTIFICATIONS = "notifications"
    const val POINTS_RANKING = "points_ranking"
    const val MORE = "more"
    /**
     * js travels as 1 or 0, as built by moreWeb.
     */
    const val MORE_WEB = "more_web?url={url}&js={js}&title={title}"

    const val LOGIN = "login"
    const val FORGET_PASSWORD = "forget_password"
    const val USER_INFO = "user_info"
    const val MY_POSTS = "my_posts"
    const val MY_COMMENTS = "my_comments"

    /**
     * For example, browse("A&B") gives "browse?category=A%26B&tag=", so the & stays in the
     * category value and does not start a new parameter.
     */
    fun browse(category: String) = "browse?category=${Uri.encode(category)}&tag="
    fun browseTag(tag: String) = "browse?category=&tag=${Uri.encode(tag)}"
    fun publish(type: String) = "publish?type=${Uri.encode(type)}"
    fun detail(novelId: String) = "detail/$novelId"
    fun search() = SEARCH
    fun ranking(type: String) = "ranking/${Uri.encode(type)}"
    /**
     * url and title are encoded so that ?, & or = in a web address stay inside their own
     * parameter.
     */
    fun moreWeb(url: String, js: Boolean, title: String) =
        "more_web?url=${Uri.encode(url)}&js=${if (js) 1 else 0}&title=${Uri.encode(title)}"
}
