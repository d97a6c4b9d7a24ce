/*
 * Drives the search screen under Robolectric against an in-process stub forum: results for a
 * query, the empty-result message, opening a result, and how hot keywords fall back to the local
 * cache. Each class starts its own server before its activity rule launches MainActivity, and
 * stops it after the class. The helpers chain into one path: openSearch waits for the home hint,
 * taps it and waits for the search page; search replaces the field's text and taps the button;
 * searches reads back which terms reached the server.
 */
package com.galdarix.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.galdarix.app.data.repository.HotKeywordsCacheWriter
import com.galdarix.app.data.repository.KEY_HOT_KEYWORDS
import com.galdarix.app.data.repository.hotCacheStore
import com.galdarix.app.domain.model.HotKeyword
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

/**
 * Matches by substring, so a result card whose text only contains the line still counts. It
 * returns a boolean and never asserts, which lets it serve as a waitFor condition.
 */
private fun AndroidComposeTestRule<*, *>.shows(text: String) =
    onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

/** 首页的搜索入口进搜索页（首页已离开、热门搜索已出）。 */
private fun AndroidComposeTestRule<*, *>.openSearch() {
    waitFor { shows("搜索书名、作者") }
    onNodeWithText("搜索书名、作者").performClick()
    // Both conditions are needed. The hint disappearing shows home was left, and the heading shows
    // the search page has drawn.
    waitFor { shows("热门搜索") && !shows("搜索书名、作者") }
}

private fun AndroidComposeTestRule<*, *>.search(query: String) {
    // onNode fails unless exactly one node has a set-text action, so the search page must show a
    // single text field. Replacement clears any earlier query.
    onNode(hasSetTextAction()).performTextReplacement(query)
    // Exact text match, so a node whose text only contains this word is not taken.
    onNodeWithText("搜索").performClick()
}

/**
 * Any path ending in /posts counts, the WordPress fallback listing included. A request without a
 * search parameter adds null, so an exact comparison also shows that no unsearched listing was
 * fetched.
 */
private fun ForumServer.searches() = requests.filter { it.path.endsWith("/posts") }.map { it.query["search"] }

/** 首页 → 搜索：有结果的词、没有结果的词，结果进详情。 */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    companion object {
        private lateinit var server: ForumServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubForum() }

        @AfterClass @JvmStatic fun stopServer() = server.close()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun homeSearchFindsSeededPostsOrNothingAndOpensDetail() {
        compose.openSearch()
        compose.search("春山")
        waitFor { compose.shows("一段山中相守的故事。") }
        assertTrue(compose.shows("节奏很慢，但每一章都值得。"))
        assertFalse(compose.shows("都市里的两个人。"))

        compose.search("不存在的书")
        waitFor { compose.shows("没有找到与“不存在的书”相关的内容") }
        // Checked before the third search, so it covers only the first two queries: one request
        // each, no repeats.
        assertEquals(listOf("春山", "不存在的书"), server.searches())

        compose.search("春山")
        waitFor { compose.shows("一段山中相守的故事。") }
        compose.onNodeWithText("一段山中相守的故事。").performClick()
        // hasText matches exactly here. The search button being gone, together with the result
        // text, shows that the detail screen replaced the search page.
        waitFor { !compose.shows("一段山中相守的故事。") && compose.onAllNodes(hasText("搜索")).fetchSemanticsNodes().isEmpty() }
    }
}

/** 热门搜索词：新词为空或请求失败时留着缓存；空白词不搜。 */
@RunWith(RobolectricTestRunner::class)
class SearchRulesTest {

    companion object {
        private lateinit var server: ForumServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubForum() }

        @AfterClass @JvmStatic fun stopServer() = server.close()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun hotKeywordsKeepTheCacheWhenFreshIsEmptyOrFailsAndBlankSearchesNothing() {
        val app = ApplicationProvider.getApplicationContext<GaldaRixApp>()
        // Seeds one cached keyword before the search page opens. While the server has seen no
        // searches, its hot list is empty, so anything shown can only come from this cache.
        runBlocking { app.hotCacheStore.edit { HotKeywordsCacheWriter.write(it, listOf(HotKeyword("旧词", 3))) } }
        fun cached() = runBlocking { app.hotCacheStore.data.first()[KEY_HOT_KEYWORDS] }.orEmpty()

        // 服务端还没有热词（没搜过）：缓存的词留着
        compose.openSearch()
        waitFor { server.requests.any { it.path.endsWith("/search/hot") } }
        // Once the hot-keyword request has reached the server, five more rounds let its empty
        // answer be applied. done is checked before each round and turns true on the sixth, so
        // that is about 500 ms of main-looper time.
        var rounds = 0
        waitFor { ++rounds > 5 }
        assertTrue(compose.shows("旧词"))
        // 空白词不搜，仍是热门搜索
        compose.search("   ")
        assertTrue(compose.shows("热门搜索") && compose.shows("旧词"))
        // The blank query sends nothing: this class's server has not yet seen any /posts call.
        assertEquals(emptyList<String?>(), server.searches())

        // 搜过后服务端有了新热词：显示并替换缓存
        compose.search("春山")
        waitFor { compose.shows("一段山中相守的故事。") }
        // Right after the search the cache still holds the old word. The server counts 春山 as hot
        // only from this first-page search onward, and the new list arrives only when the page
        // fetches it again.
        assertTrue("旧词" in cached())
        compose.onNodeWithContentDescription("返回").performClick()
        compose.openSearch()
        // Waiting on both the screen and the store covers a cache write that finishes after the
        // list is drawn.
        waitFor { compose.shows("春山") && "春山" in cached() }
        assertFalse(compose.shows("旧词") || "旧词" in cached())

        // 服务端不可达：仍显示缓存的词；点热词即搜，失败可重试
        server.close()
        compose.onNodeWithContentDescription("返回").performClick()
        compose.openSearch()
        waitFor { compose.shows("春山") }
        compose.onNodeWithText("春山").performClick()
        waitFor { compose.shows("重试") }
    }
}
