/*
 * Compose UI tests of the Mine tab against a stub forum server. They cover the logged-out view,
 * profile and avatar edits, daily check-in, notification groups, the publish sheet, the theme
 * choice, update checks, the about dialog, cache clearing and logout. Helpers click by text, poll
 * for text or for the latest toast, and use leavesMine to prove that a row navigates away and that
 * back returns. The call helper reads server state directly with the login token. The update test
 * changes the server's app_version JSON in place, and it restores each edited field before the
 * next step relies on it.
 */
package com.galdarix.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import com.galdarix.app.data.local.AppDatabase
import com.galdarix.app.data.local.BookmarkEntity
import com.galdarix.app.data.local.PostCacheEntity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayInputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.ForumServer

@RunWith(RobolectricTestRunner::class)
class MineScreenTest {

    companion object {
        private lateinit var server: ForumServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubForum() }

        @AfterClass @JvmStatic fun stopServer() = server.close()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val app get() = compose.activity.application
    private val auth get() = compose.activity.authRepository

    /**
     * Logs in as reader and returns the token; the test fails at once if login produced no token.
     */
    private fun login(): String = runBlocking { auth.login("reader", "secret123"); auth.token()!! }
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitText(text: String) = waitFor { compose.waitForIdle(); shows(text) }
    /**
     * The scroll is tried and its failure ignored, so the same helper also clicks items that sit
     * outside a scrolling list, such as the bottom bar.
     */
    private fun click(text: String) = compose.onNodeWithText(text).run { runCatching { performScrollTo() }; performClick() }
    private fun waitToast(text: String) = waitFor { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == text }

    /**
     * The check-for-updates row marks the Mine tab as being on screen.
     */
    private fun openMine() {
        click("我的")
        waitText("检查更新")
    }

    /** Taps [text]: the Mine tab gives way to the target route; back returns to it. */
    private fun leavesMine(text: String) {
        click(text)
        waitFor { !shows("检查更新") }
        compose.activity.onBackPressedDispatcher.onBackPressed()
        waitText("检查更新")
    }

    /**
     * Calls the stub server with the token and parses the reply as a JSON object, so tests can
     * read the state the UI changed.
     */
    private fun call(path: String, token: String, method: String = "GET"): JsonObject {
        val c = URL(server.baseUrl + "wp-json/galdarix/v1/" + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("X-Jimei-Token", token)
        return JsonParser.parseString(c.inputStream.readBytes().decodeToString()).asJsonObject
    }

    @Test
    fun loggedOutShowsLoginPromptAndBookmarksOnly() {
        runBlocking { auth.clearLocalAuth() }
        // Writes a bookmark through a separate Room instance on the same database name, so Mine
        // shows a count of one while logged out and with no server involved.
        Room.databaseBuilder(app, AppDatabase::class.java, AppDatabase.NAME).build().run {
            runBlocking { bookmarkDao().upsert(BookmarkEntity("101", "春山可望", "林晚", null, 1)) }
            close()
        }
        openMine()
        waitText("1 本")
        // Logged-out Mine hides every row that needs an account.
        listOf("消息通知", "我发表的文章", "我回复的评论", "每日签到", "退出登录").forEach { assertFalse(shows(it)) }
        leavesMine("我的收藏")
        leavesMine("登录")
        leavesMine("未登录")
        // 发布未登录 → 登录，不开发布面板
        leavesMine("发布")
        // Tapping publish while logged out leads to login, so the publish sheet never opens.
        assertFalse(shows("写书评"))
    }

    @Test
    fun headerRenamesAndUploadsAvatar() {
        val token = login()
        openMine()
        waitText("读书人")
        click("修改昵称")
        compose.onNodeWithText("昵称").assert(hasText("读书人"))
        compose.onNodeWithText("昵称").performTextClearance()
        compose.onNodeWithText("昵称").performTextInput("书虫")
        click("保存")
        waitText("书虫")
        // The new name must have been saved on the server, not only on screen.
        assertEquals("书虫", call("auth/me", token)["display_name"].asString)

        compose.onNodeWithContentDescription("头像").performClick()
        // The avatar tap must start an image picker with GET_CONTENT. The test answers it with a
        // content URI whose stream Robolectric serves as five bytes.
        val pick = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        val image = Uri.parse("content://media/picked/1")
        val bytes = byteArrayOf(1, 2, 3, 4, 5)
        shadowOf(app.contentResolver).registerInputStream(image, ByteArrayInputStream(bytes))
        shadowOf(compose.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))
        waitToast("头像已更新")
        val avatar = call("auth/me", token)["avatar"].asString
        // The avatar URL returned by the server must serve back exactly the bytes that were
        // picked.
        assertArrayEquals(bytes, URL(avatar).readBytes())
        leavesMine("书虫")
    }

    @Test
    fun checkinOnceADayAndPointsRanking() {
        login()
        // Records the request count before Mine opens, so only check-in POSTs sent by this test
        // are counted.
        val seen = server.requests.size
        openMine()
        waitText("积分 120")
        click("签到")
        waitToast("签到成功 +5 积分，连续 1 天")
        waitText("积分 125")
        compose.onNodeWithText("连续 1 天 · 累计 13 天").assertExists()
        // 同一天再点：不再发签到请求
        click("已签到")
        var rounds = 0
        waitFor { ++rounds > 5 }
        // Exactly one check-in POST was sent, even though the button was tapped a second time on
        // the same day.
        assertEquals(1, server.requests.drop(seen).count { it.method == "POST" && it.path.endsWith("/checkin") })
        compose.activityRule.scenario.recreate()
        // After recreation the checked-in state must come back without a new check-in.
        waitText("已签到")
        leavesMine("积分排行")
    }

    @Test
    fun groupsMarkNotificationsReadAndPublishSheetOpensForms() {
        val token = login()
        openMine()
        // The text 2 shows before notifications are opened and must disappear once the server's
        // unread count reaches zero.
        waitText("2")
        leavesMine("消息通知")
        waitFor { call("notifications/unread", token)["count"].asInt == 0 }
        waitFor { !shows("2") }
        leavesMine("我发表的文章")
        leavesMine("我回复的评论")
        // Each form is opened from the publish sheet and then left again with back.
        listOf("写书评", "发书单", "求助找书").forEach {
            click("发布")
            waitText(it)
            leavesMine(it)
        }
    }

    @Test
    fun themeChoiceAppliesAndIsKeptAcrossStarts() {
        openMine()
        compose.onNodeWithText("跟随系统").assertExists()
        click("主题外观")
        click("墨夜")
        // A second node with the theme name appears once the choice has been applied.
        waitFor { compose.onAllNodesWithText("墨夜").fetchSemanticsNodes().size == 2 }
        // 重新启动：新的 Activity 与 ThemeViewModel 读回保存的选择
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            openMine()
            compose.onNodeWithText("墨夜").assertExists()
        }
    }

    @Test
    fun updateOutcomesAndIgnoredVersion() {
        // The stub server answers update checks from this JSON object, so editing it changes the
        // reply to later checks.
        val version = server.data.getAsJsonObject("app_version")
        val apps = shadowOf(app)
        fun download() {
            click("检查更新")
            waitText("发现新版本 1.1.0")
            click("立即下载")
        }
        openMine()
        click("检查更新")
        waitText("发现新版本 1.1.0")
        click("稍后再说")
        waitFor { !shows("发现新版本 1.1.0") }

        // Without permission to install unknown apps, the APK is still saved under
        // filesDir/updates and this package's settings screen is opened.
        download()
        waitToast("请先允许「安装未知应用」，再重新点击更新")
        val settings = apps.nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:com.galdarix.app", settings.dataString)
        val apk = File(app.filesDir, "updates/galdarix-update.apk")
        assertArrayEquals(URL(server.baseUrl + "download/galdarix-1.1.0.apk").readBytes(), apk.readBytes())

        // Once installs are allowed, the installer is started on the downloaded file through the
        // app's FileProvider URI.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        download()
        waitFor { apps.peekNextStartedActivity() != null }
        val install = apps.nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.galdarix.app.fileprovider/updates/galdarix-update.apk", install.dataString)

        // checkActivities(true) makes an intent that no activity handles fail to start, so the
        // installer launch fails and the download-only toast appears.
        apps.checkActivities(true)
        download()
        waitToast("安装包已下载，但无法启动安装器")
        apps.checkActivities(false)

        // The stub server does not serve this URL, so the download fails; the URL is restored
        // afterwards.
        version.addProperty("apk_url", "missing/galdarix-1.1.0.apk")
        download()
        waitToast("下载失败，请稍后重试")
        version.addProperty("apk_url", "download/galdarix-1.1.0.apk")

        // 忽略此版本：同一版本不再提示，更新的版本照常提示
        click("检查更新")
        waitText("发现新版本 1.1.0")
        // After the version is ignored, a check reports up to date. Raising version_code to 3
        // brings the prompt back, and the code is then reset to 2.
        click("忽略此版本")
        click("检查更新")
        waitToast("已是最新版本")
        assertFalse(shows("发现新版本 1.1.0"))
        version.addProperty("version_code", 3)
        click("检查更新")
        waitText("发现新版本 1.1.0")
        version.addProperty("version_code", 2)
    }

    @Test
    fun aboutWebsiteClearCacheAndLogout() {
        val token = login()
        openMine()
        click("关于")
        click("访问官网")
        // The website button starts an activity whose data is the configured homepage.
        assertEquals("https://homepage.example", shadowOf(app).nextStartedActivity.dataString)
        click("知道了")

        val cache = (app as GaldaRixApp).postCacheDao
        // Seeds one cache row so that clearing the cache has something to remove.
        runBlocking { cache.upsert(PostCacheEntity("1", "书1", null, 0, "yqxs", "", null, contentHash = "", updatedAt = 0)) }
        click("清除缓存")
        waitToast("缓存已清理")
        assertEquals(0, runBlocking { cache.getAll() }.size)

        // Logout clears the local token and also revokes it on the server, so auth/me answers 401.
        click("退出登录")
        waitText("未登录")
        assertNull(runBlocking { auth.token() })
        val me = URL(server.baseUrl + "wp-json/galdarix/v1/auth/me").openConnection() as HttpURLConnection
        me.setRequestProperty("X-Jimei-Token", token)
        assertEquals(401, me.responseCode)
    }
}
