package com.galdarix.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.ForumServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone screen, as HomeBrowseTest: the home feed's ranking entries in reach
class RankingTest {

    companion object {
        private lateinit var server: ForumServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubForum() }

        @AfterClass @JvmStatic fun stopServer() = server.close()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun shows(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /** Waits until each of [texts] is on screen (the page's transition over). */
    private fun waitShown(vararg texts: String) = texts.forEach { t ->
        waitFor { runCatching { compose.onNodeWithText(t).assertIsDisplayed() }.isSuccess }
    }

    @Test
    fun pointsRankingFromMineMarksOwnRowAndShowsFailure() {
        val auth = compose.activity.authRepository
        assertTrue(runBlocking { auth.login("reader", "secret123") }.isSuccess)
        compose.onNodeWithText("我的").performClick()
        waitShown("积分 120")
        compose.onNodeWithText("积分排行").performClick()
        // 按签到积分排：墨香客 300 > 读书人 120 > 夜读者 80，自己第 2 名，自己那行标出
        waitShown("我的排名：第 2 名", "墨香客", "读书人（我）", "120 积分", "夜读者")

        // 服务端让 token 失效后再进：取不到排行，显示视图模型的提示
        compose.onNodeWithContentDescription("返回").performClick()
        val logout = URL(server.baseUrl + "wp-json/galdarix/v1/auth/logout").openConnection() as HttpURLConnection
        logout.requestMethod = "POST"
        logout.setRequestProperty("X-Jimei-Token", runBlocking { auth.token() })
        assertEquals(200, logout.responseCode)
        waitFor { shows("积分排行") }
        compose.onNodeWithText("积分排行").performClick()
        waitFor { shows("加载失败，下拉重试") }
        assertTrue(!shows("我的排名：第 2 名"))
    }

    @Test
    fun rankingFromHomeSwitchesPeriodAndOpensDetail() {
        // 首页排行入口在轮播与推荐之下，先滚到它
        waitFor { shows("编辑推荐") }
        compose.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("编辑推荐"))).performScrollToNode(hasText("下载榜"))
        compose.onNodeWithText("下载榜").performClick()
        // 周榜：近 7 天的跳转记录，《剑出青城》3 次居首，《长夜将明》不在榜
        waitShown("剑出青城", "1", "下载 3", "春山可望", "下载 1")
        assertTrue(!shows("长夜将明"))
        // 总榜把更早的记录也算上，《长夜将明》4 次升到第一
        compose.onNodeWithText("总榜").performClick()
        waitShown("下载 4")
        val asked = server.requests.filter { it.path.endsWith("/rankings") }.map { it.query["period"] }
        assertEquals(listOf("week", "all"), asked)
        compose.onNodeWithText("长夜将明").performClick()
        waitFor { !shows("总榜") }
    }
}
