/*
 * Turns a tap on a "more" entry into one concrete effect and reports whether it happened. execute
 * first applies the login guard. It then maps each MoreAction variant to an in-app navigation, a
 * browser intent, a clipboard copy or a share chooser, and reduces the outcome to a Boolean. True
 * records the click through the tracker with the entry, group and config version, and false shows
 * the unavailable toast. Identity web entries take an asynchronous path: the stored token is
 * exchanged for a ticket on IO, the ticket is appended to the URL, and navigation then runs on the
 * main-thread scope.
 */
package com.galdarix.app.feature.more

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.navigation.NavHostController

import com.galdarix.app.R
import com.galdarix.app.data.remote.JmWebTicketRequest
import com.galdarix.app.data.remote.WordPressApi
import com.galdarix.app.data.repository.AuthRepository
import com.galdarix.app.data.repository.MoreClickTracker
import com.galdarix.app.domain.model.MoreAction
import com.galdarix.app.domain.model.MoreEntry
import com.galdarix.app.navigation.Route

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Singleton
class MoreActionDispatcher @Inject constructor(
    @ApplicationContext private val context: Context,
    private val tracker: MoreClickTracker,
    private val api: WordPressApi,
    private val authRepository: AuthRepository,
) {
    /** 异步换票后在主线程导航用的作用域。 */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * 响应一次点击：执行入口动作，成功则打点，否则提示不可用。
     */
    fun execute(
        navController: NavHostController,
        entry: MoreEntry,
        groupId: String,
        configVersion: Int,
        isLoggedIn: Boolean,
    ) {
        // 登录态守卫：未登录统一引导登录
        if (entry.requiresLogin && !isLoggedIn) {
            // The navigate result is ignored and the method returns at once, so a guarded tap is
            // neither tracked nor followed by the unavailable toast.
            runCatching { navController.navigate("login") }
            return
        }
        // A navigate that throws, for example on a destination the graph lacks, is caught by
        // runCatching and becomes false rather than crashing.
        val ok = when (val action = entry.action) {
            is MoreAction.Route -> {
                val target = moreRouteTarget(action)
                // Null here means moreRouteTarget did not recognise the route name.
                if (target.isNullOrBlank()) {
                    false
                } else {
                    runCatching { navController.navigate(target) }.isSuccess
                }
            }
            is MoreAction.Web -> when {
                !action.url.isHttps() -> false
                // This is reached when the entry itself does not require login but its web action
                // needs identity; the redirect counts as success and is tracked.
                action.identity && !isLoggedIn -> {
                    // 个人业务需要登录态，直接去登录
                    runCatching { navController.navigate("login") }
                    true
                }
                // 个人业务：先换 jmp_ticket 再打开 WebView
                action.identity -> {
                    // This reports success immediately; the ticket exchange and navigation finish
                    // later, and their failure never reaches the toast or tracker.
                    openWebWithIdentity(navController, action, entry.title)
                    true
                }
                else -> runCatching {
                    navController.navigate(Route.moreWeb(action.url, action.js, entry.title))
                }.isSuccess
            }
            is MoreAction.External -> action.url.isHttps() && openExternal(action.url)
            is MoreAction.Post -> runCatching { navController.navigate(Route.detail(action.id)) }.isSuccess
            is MoreAction.Category -> runCatching { navController.navigate(Route.browse(action.slug)) }.isSuccess
            is MoreAction.Copy -> copyText(action.text)
            is MoreAction.Share -> shareText(action.text, action.url)
            MoreAction.None -> false
        }
        if (ok) {
            // 点击统计按业务结果：成功执行的动作才形成埋点
            tracker.track(entry.id, groupId, configVersion)
        } else {
            Toast.makeText(context, R.string.more_unavailable, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Listed names pass through unchanged as route strings, and ranking and publish get a default
     * parameter. For example, route "ranking" with a null param yields Route.ranking("download").
     */
    private fun moreRouteTarget(action: MoreAction.Route): String? {
        val param = action.param
        return when (action.route) {
            // Route 能力枚举：只放行 App 内已存在的页
            "my_posts", "my_comments", "notifications", "bookmarks", "points_ranking",
            "search", "browse", "login", "user_info",
            "discover", "mine", "home", -> action.route
            "ranking" -> Route.ranking(param ?: "download")
            "publish" -> Route.publish(param ?: "review")
            else -> null // 未知 Route 能力安全拒绝
        }
    }

    /** 失败返回 false 让调用方走不可用提示，避免被标成功打点。 */
    private fun openExternal(url: String): Boolean = runCatching {
        // NEW_TASK is needed because this is the application context, not an activity; if no app
        // can open the URL, the thrown exception becomes false.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }.isSuccess

    /** 无可复制内容（text 为空）不成功，避免给没发生复制的点击打点。 */
    private fun copyText(text: String): Boolean {
        if (text.isBlank()) return false
        return runCatching {
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("galdarix", text))
            Toast.makeText(context, R.string.more_copied, Toast.LENGTH_SHORT).show()
        }.isSuccess
    }

    /** 取 text 与 url 中非空项；两者皆空无可分享内容，不成功。 */
    private fun shareText(text: String, url: String?): Boolean = runCatching {
        val payload = listOfNotNull(text.takeIf { it.isNotBlank() }, url?.takeIf { it.isNotBlank() }).joinToString("\n")
        if (payload.isBlank()) return@runCatching false
        context.startActivity(
            Intent.createChooser(
                Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, payload) },
                null,
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
        true
    }.getOrDefault(false)

    /** 必须 https 起始（不区分大小写）。 */
    private fun String.isHttps(): Boolean = startsWith("https://", ignoreCase = true)

    /**
     * 为 identity Web 换取 jmp_ticket，再打开 WebView；换票失败时打开原始地址。
     */
    private fun openWebWithIdentity(controller: NavHostController, action: MoreAction.Web, title: String) {
        // Main.immediate lets navigate run on the main thread, and SupervisorJob keeps one failed
        // launch from cancelling later ones.
        scope.launch {
            val startUrl = withContext(Dispatchers.IO) {
                // A token lookup that throws is treated the same as having no token.
                val token = runCatching { authRepository.token() }.getOrNull()
                if (token.isNullOrBlank()) {
                    // 无凭据：不携带 ticket
                    action.url
                } else {
                    // A thrown call, a response with ok false, or a blank ticket each fall back to
                    // the plain URL.
                    val ticket = runCatching { api.jmWebTicket(token, JmWebTicketRequest(action.url)) }
                        .getOrNull()?.takeIf { it.ok }?.ticket
                    if (ticket.isNullOrBlank()) action.url else appendQuery(action.url, "jmp_ticket", ticket)
                }
            }
            runCatching { controller.navigate(Route.moreWeb(startUrl, action.js, title)) }
        }
    }

    private fun appendQuery(url: String, key: String, value: String): String {
        // The parameter goes before any #fragment, which never reaches the server.
        val base = url.substringBefore('#')
        val sep = if (base.contains("?")) "&" else "?"
        return base + sep + key + "=" + Uri.encode(value) + url.substring(base.length)
    }
}
