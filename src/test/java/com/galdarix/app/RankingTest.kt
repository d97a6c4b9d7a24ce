package com.galdarix.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
import stubs.ForumServer

@RunWith(RobolectricTestRunner::class)
class RankingTest {

    companion object {
        private lateinit var server: ForumServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubForum() }

        @AfterClass @JvmStatic fun stopServer() = server.close()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun shows(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun pointsRankingFromMineMarksOwnRowAndShowsFailure() {
        val auth = compose.activity.authRepository
        assertTrue(runBlocking { auth.login("reader", "secret123") }.isSuccess)
        compose.onNodeWithText("我的").performClick()
        waitFor { shows("签到") }
        // 签到得的积分算进排行：120 + 5
        compose.onNodeWithText("签到").performClick()
        waitFor { shows("积分 125") }
        compose.onNodeWithText("积分排行").performClick()
        // 墨香客 300 > 读书人 125 > 夜读者 80：自己第 2 名，自己那行标出
        waitFor { shows("我的排名：第 2 名") }
        listOf("墨香客", "读书人（我）", "125 积分", "夜读者").forEach { compose.onNodeWithText(it).assertIsDisplayed() }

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
}
