package com.galdarix.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.galdarix.app.data.local.AppDatabase
import com.galdarix.app.data.local.BookmarkEntity
import com.galdarix.app.data.repository.AuthRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.ForumServer

/** Log in, register, reset the password, user info: each reached from the Mine tab in MainActivity, as a user does. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    companion object {
        private lateinit var server: ForumServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubForum() }

        @AfterClass @JvmStatic fun stopServer() = server.close()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<GaldaRixApp>()
    private lateinit var auth: AuthRepository

    /** Launches MainActivity as Android does and opens the login page from the Mine tab's header. */
    private fun openLogin(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { s ->
        s.onActivity { auth = it.authRepository }
        compose.onNodeWithText("我的").performClick()
        waitFor { compose.waitForIdle(); shown("未登录") }
        compose.onNodeWithText("登录").performClick()
        waitFor { compose.waitForIdle(); shown("账号登录") }
    }

    /** Opens [route] through the deep link Navigation gives every route (a page no joined screen leads to as is). */
    private fun open(route: String): ActivityScenario<MainActivity> = ActivityScenario.launch<MainActivity>(
        Intent(app, MainActivity::class.java).setData(Uri.parse("android-app://androidx.navigation/$route"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
    ).also { s -> s.onActivity { auth = it.authRepository } }

    // the auth DataStore outlives the test's Application (one per process), so each test leaves logged out
    @After fun logOut() = runBlocking { auth.clearLocalAuth() }

    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    private fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    private fun loggedIn() = runBlocking { auth.authState.first() }.loggedIn

    @Test
    fun loginRefusesEmptyFieldsShowsServerErrorThenGoesBackLoggedIn() {
        val db = Room.databaseBuilder(app, AppDatabase::class.java, AppDatabase.NAME).build()
        val bookmarks = db.bookmarkDao()
        openLogin().use {
            runBlocking { bookmarks.upsert(BookmarkEntity("102", "长夜将明", null, null)) }
            click("登录")
            waitFor { shown("请输入用户名和密码") }
            type("用户名", "reader")
            type("密码", "wrong-pass")
            click("登录")
            waitFor { shown("用户名或密码错误") }
            compose.onNodeWithText("密码").performTextClearance()
            type("密码", "secret123")
            click("登录")
            waitFor { loggedIn() && !shown("账号登录") }
            // bookmarks of an earlier account are gone (Mine then syncs reader's own)
            assertTrue(runBlocking { bookmarks.getAll() }.none { it.novelId == "102" })
            db.close()
        }
    }

    @Test
    fun registerWithMailedCodeLogsInAndTheAccountLogsInAgain() {
        openLogin().use {
            click("没有账号？去注册")
            click("发送验证码")
            waitFor { shown("请输入邮箱") }
            type("邮箱", "new@example.com")
            click("发送验证码")
            waitFor { shown("s 后重发", substring = true) }
            type("验证码", server.outbox.single { it.to == "new@example.com" }.code)
            type("用户名", "newreader")
            type("密码", "pass1234")
            type("昵称（选填）", "新读者")
            click("注册")
            waitFor { runBlocking { auth.authState.first() }.displayName == "新读者" && !shown("注册账号") }
            // 回到「我的」：退出，再用新账号登录
            click("退出登录")
            waitFor { !loggedIn() && shown("未登录") }
            click("登录")
            type("用户名", "newreader")
            type("密码", "pass1234")
            click("登录")
            waitFor { loggedIn() && shown("新读者") }
        }
    }

    @Test
    fun resetPasswordWithMailedCodeThenLogInWithTheNewOne() {
        openLogin().use {
            click("忘记密码？")
            type("邮箱", "writer@example.com")
            click("发送验证码")
            waitFor { shown("验证码已发送，请查收邮箱") }
            type("验证码", server.outbox.single { it.to == "writer@example.com" }.code)
            type("新密码", "newquill789")
            click("重置密码")
            waitFor { shown("账号登录") && !shown("找回密码") }
            type("用户名", "writer")
            type("密码", "newquill789")
            click("登录")
            waitFor { loggedIn() }
        }
    }

    @Test
    fun userInfoShowsTheAccountAndAsksALoggedOutUserToLogIn() {
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            s.onActivity { auth = it.authRepository }
            assertTrue(runBlocking { auth.login("reader", "secret123") }.isSuccess)
            // 「我的」头部：点名字进入用户信息
            compose.onNodeWithText("我的").performClick()
            waitFor { compose.waitForIdle(); shown("读书人") }
            compose.onNodeWithText("读书人").performClick()
            waitFor { compose.waitForIdle(); shown("reader@example.com") }
            listOf("reader", "2025-03-01").forEach { assertTrue(it, shown(it)) }
        }
        // 未登录时打开用户信息：提示先登录
        runBlocking { auth.clearLocalAuth() }
        open("user_info").use {
            compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "请先登录" }
        }
    }
}
