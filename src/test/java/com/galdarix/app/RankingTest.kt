/*
 * Tests the ranking pages: the points ranking reached from the Mine tab, and the download ranking
 * reached from home with its period switch. It also drives RankingViewModel directly with an api
 * that holds back one page, so the period can change while an old answer is still on its way. The
 * UI tests run MainActivity against the shared stub forum and check the requests the server logged
 * by path and query. The view-model test builds its own api from DataModule over a plain
 * OkHttpClient and wraps it with interface delegation, overriding only jmRankings.
 */
package com.galdarix.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import com.galdarix.app.data.di.DataModule
import com.galdarix.app.data.remote.JmPost
import com.galdarix.app.data.remote.WordPressApi
import com.galdarix.app.data.repository.NovelRepository
import com.galdarix.app.feature.ranking.RankingViewModel
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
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

    /**
     * Searches the unmerged tree and gives false rather than throwing when nothing matches.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /** Waits until each of [texts] is on screen (the page's transition over). */
    private fun waitShown(vararg texts: String) = texts.forEach { t ->
        waitFor { runCatching { compose.onNodeWithText(t).assertIsDisplayed() }.isSuccess }
    }

    /**
     * The points ranking marks the reader's own row and rank. A refresh after the token dies keeps
     * the rows already shown, and reopening the page shows the failure hint.
     */
    @Test
    fun pointsRankingFromMineMarksOwnRowAndShowsFailure() {
        val auth = compose.activity.authRepository
        assertTrue(runBlocking { auth.login("reader", "secret123") }.isSuccess)
        compose.onNodeWithText("我的").performClick()
        waitShown("积分 120")
        compose.onNodeWithText("积分排行").performClick()
        // 按签到积分排：墨香客 300 > 读书人 120 > 夜读者 80，自己第 2 名，自己那行标出
        waitShown("我的排名：第 2 名", "墨香客", "读书人（我）", "120 积分", "夜读者")

        // 启动时的登录校验（auth/me）已过，服务端再让 token 失效后下拉刷新：刷新失败，已显示的排行留着
        waitFor { server.requests.any { it.path.endsWith("/auth/me") } }
        // Logs the token out on the server directly, so the app still holds a token the server no
        // longer accepts.
        val logout = URL(server.baseUrl + "wp-json/galdarix/v1/auth/logout").openConnection() as HttpURLConnection
        logout.requestMethod = "POST"
        logout.setRequestProperty("X-Jimei-Token", runBlocking { auth.token() })
        assertEquals(200, logout.responseCode)
        // Counting points-ranking requests lets the loop below tell whether a pull reached the
        // server.
        fun asked() = server.requests.count { it.path.endsWith("/rankings/points") }
        val before = asked()
        // 下拉刷新；没拉动就再拉一次，同用户一样
        fun pull() = compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("墨香客"))).performTouchInput {
            // Presses near the top of the list and drags ten steps of 40 px, 400 px in all, then
            // releases.
            down(Offset(centerX, 20f)); repeat(10) { moveBy(Offset(0f, 40f)) }; up()
        }
        // Pulls again only while no new request has arrived, and stops as soon as one has.
        waitFor { if (asked() == before) pull(); asked() > before }
        var rounds = 0
        // Twenty idle polls give the failed refresh time to settle before checking that the rows
        // are still shown.
        waitFor { ++rounds > 20 }
        waitShown("我的排名：第 2 名", "墨香客", "读书人（我）")

        // 再进：取不到排行，显示视图模型的提示
        compose.onNodeWithContentDescription("返回").performClick()
        waitFor { shows("积分排行") }
        compose.onNodeWithText("积分排行").performClick()
        waitFor { shows("加载失败，下拉重试") }
        assertTrue(!shows("我的排名：第 2 名"))
    }

    /**
     * The api with the rankings page [held] (period to page) kept back until [release]: [asked] once it is asked
     * for, [answered] once that call ends.
     */
    private class HeldRankings(private val real: WordPressApi, private val held: Pair<String, Int>) : WordPressApi by real {
        val asked = CompletableDeferred<Unit>()
        val release = CompletableDeferred<Unit>()
        val answered = CompletableDeferred<Unit>()
        /**
         * Any other period and page pair passes straight to the real api.
         */
        override suspend fun jmRankings(type: String, period: String, page: Int): List<JmPost> {
            if (period to page != held) return real.jmRankings(type, period, page)
            asked.complete(Unit)
            // answered completes in finally, so settle stops waiting even if the held call throws
            // or is cancelled.
            try { release.await(); return real.jmRankings(type, period, page) } finally { answered.complete(Unit) }
        }
    }

    /**
     * An answer for a period or page that is no longer current is dropped rather than applied over
     * the current list.
     */
    @Test
    fun aNewPeriodDropsTheAnswersStillComingForTheOldOne() {
        val app = compose.activity.application as GaldaRixApp
        val real = DataModule.provideWordPressApi(DataModule.provideRetrofit(OkHttpClient()))
        // Each view model gets its own repository over the given api, apart from the activity's,
        // so only this api's answers reach it.
        fun ranking(api: WordPressApi) = RankingViewModel(NovelRepository(api, app.postCacheDao, compose.activity.authRepository, app))
        fun RankingViewModel.ids() = state.value.items.map { it.id }
        // Releases the held call, waits for it to end, then lets five polls pass so a stale answer
        // would already be applied before the asserts.
        fun settle(api: HeldRankings) { api.release.complete(Unit); waitFor { api.answered.isCompleted }; var rounds = 0; waitFor { ++rounds > 5 } }

        // 周榜还在路上就换到总榜：周榜晚到的回答不盖掉总榜
        val weekHeld = HeldRankings(real, "week" to 1)
        ranking(weekHeld).run {
            // The first load asks for week page 1, which is held, so the period switches to all
            // while the week answer is still pending.
            init("download")
            waitFor { weekHeld.asked.isCompleted }
            load("all")
            waitFor { !state.value.loading }
            val all = ids()
            settle(weekHeld)
            assertEquals(listOf("102", "103", "101"), all)
            assertEquals(all, ids())
        }

        // 总榜第 2 页还在路上就换回周榜：第 2 页不接到周榜后面，周榜仍从第 1 页起
        val fullPages = object : WordPressApi by real {
            override suspend fun jmRankings(type: String, period: String, page: Int): List<JmPost> =
                real.jmRankings(type, period, page).let { found -> if (period == "all" && page == 1) List(20) { found[it % found.size].copy(id = 500L + it) } else found }
        }
        val pageTwoHeld = HeldRankings(fullPages, "all" to 2)
        ranking(pageTwoHeld).run {
            init("download", "all")
            waitFor { !state.value.loading }
            loadMore()
            waitFor { pageTwoHeld.asked.isCompleted }
            load("week")
            waitFor { !state.value.loading }
            val week = ids()
            settle(pageTwoHeld)
            assertEquals(listOf("103", "101"), week)
            assertEquals(week, ids())
            // The held page 2 of all was discarded: the week list is unchanged and still at page
            // 1.
            assertEquals(1, state.value.page)
        }
    }

    /**
     * Opens the download ranking from home, checks the week and all lists, and checks that each
     * period is asked for once.
     */
    @Test
    fun rankingFromHomeSwitchesPeriodAndOpensDetail() {
        // Requests logged before this point are skipped, so only this test's requests are counted.
        val before = server.requests.size
        // 首页排行入口在轮播与推荐之下，先滚到它
        waitFor { shows("编辑推荐") }
        // The home feed is the scrollable node holding 编辑推荐; it is scrolled until 下载榜 is composed.
        compose.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("编辑推荐"))).performScrollToNode(hasText("下载榜"))
        compose.onNodeWithText("下载榜").performClick()
        // 周榜：近 7 天的跳转记录，《剑出青城》3 次居首，《长夜将明》不在榜
        waitShown("剑出青城", "1", "下载 3", "春山可望", "下载 1")
        assertTrue(!shows("长夜将明"))
        // 总榜把更早的记录也算上，《长夜将明》4 次升到第一
        compose.onNodeWithText("总榜").performClick()
        waitShown("下载 4")
        // Exactly one rankings request per period, in the order week then all.
        val asked = server.requests.drop(before).filter { it.path.endsWith("/rankings") }.map { it.query["period"] }
        assertEquals(listOf("week", "all"), asked)
        compose.onNodeWithText("长夜将明").performClick()
        // 总榜 disappearing shows that the detail page replaced the ranking.
        waitFor { !shows("总榜") }
    }
}
