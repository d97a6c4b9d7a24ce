/*
 * Robolectric tests of MainActivity start-up. The first checks that all five bottom-bar tabs show
 * and that a forced refresh, when the server version has not changed, keeps the cached more-tab
 * config. The second checks that a start drops a local login whose token the server has already
 * invalidated. Both reach repositories through the activity, and the second calls the stub forum
 * server directly over HttpURLConnection.
 */
package com.galdarix.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ForumServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    companion object {
        private lateinit var server: ForumServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubForum() }

        @AfterClass @JvmStatic fun stopServer() = server.close()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsShellWithBottomBarAndKeepsMoreConfig() {
        listOf("首页", "分类", "发现", "我的", "更多").forEach { compose.onNodeWithText(it).assertIsDisplayed() }
        val more = compose.activity.moreRepository
        // Waits for the first config fetch to cache version 3 before forcing a second refresh, so
        // that refresh meets an unchanged version.
        waitFor { runBlocking { more.cachedVersion() } == 3 }
        // 再拉一次：服务端版本未变只回 unchanged，缓存的配置不被覆盖
        runBlocking { more.refresh(force = true) }
        val config = runBlocking { more.config.first() }
        assertTrue(config.tab.enabled)
        // The group ids must still be the cached ones after the unchanged reply.
        assertEquals(listOf("reading", "about"), config.groups.map { it.id })
    }

    @Test
    fun startDropsLoginTheServerNoLongerKnows() {
        val auth = compose.activity.authRepository
        assertTrue(runBlocking { auth.login("reader", "secret123") }.isSuccess)
        val token = runBlocking { auth.token() }!!
        // 服务端让该 token 失效（如在别处退出），本地仍留着登录态
        val logout = URL(server.baseUrl + "wp-json/galdarix/v1/auth/logout").openConnection() as HttpURLConnection
        logout.requestMethod = "POST"
        logout.setRequestProperty("X-Jimei-Token", token)
        assertEquals(200, logout.responseCode)

        // Recreating the activity runs the start-up check, which must notice the dead token and
        // clear it.
        compose.activityRule.scenario.recreate()
        waitFor { runBlocking { compose.activity.authRepository.token() } == null }
        assertFalse(runBlocking { compose.activity.authRepository.authState.first() }.loggedIn)
    }
}
