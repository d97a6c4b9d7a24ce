/*
 * Robolectric and Compose UI tests of the home feed and browse screens, driven through
 * MainActivity against a stub forum server that records every request with its query parameters.
 * The helpers count text nodes in the unmerged tree and poll with a ten-second limit, calling
 * waitForIdle between polls so that recompositions and network results settle. Several tests skip
 * the UI and build NovelRepository and BrowseViewModel by hand around a WordPressApi that
 * delegates to a real Retrofit client but holds or fails chosen calls, which pins down ordering
 * and fallback paths. One test maps post dates from many threads at once.
 */
package com.galdarix.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.galdarix.app.data.di.DataModule
import com.galdarix.app.data.remote.DtoMapper
import com.galdarix.app.data.remote.JmPost
import com.galdarix.app.data.remote.LenientGson
import com.galdarix.app.data.remote.WordPressApi
import com.galdarix.app.data.repository.NovelRepository
import com.galdarix.app.domain.usecase.GetCategoriesUseCase
import com.galdarix.app.domain.usecase.GetNovelListUseCase
import com.galdarix.app.domain.usecase.GetTagsUseCase
import com.galdarix.app.feature.browse.BrowseViewModel
import java.io.IOException
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.ForumServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone screen, so the feed shows below the carousel
class HomeBrowseTest {

    companion object {
        private lateinit var server: ForumServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubForum() }

        @AfterClass @JvmStatic fun stopServer() = server.close()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Counting in the unmerged tree finds text even when a parent such as a clickable card merges
     * its children's semantics.
     */
    private fun SemanticsNodeInteractionsProvider.count(text: String) =
        onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().size

    private fun waitForText(text: String) = until { compose.count(text) > 0 }

    /**
     * Polls every 20 ms after Compose goes idle and fails with "timed out" after ten seconds of
     * wall-clock time. The condition is checked before any wait, so one that is already true
     * returns at once.
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            compose.waitForIdle()
            Thread.sleep(20)
        }
    }

    /**
     * Returns the query maps of every posts-list request in the order the server saw them, so
     * tests can check the page, category and tag values that each load sent.
     */
    private fun postsRequests() = server.requests.filter { it.path == "/wp-json/galdarix/v1/posts" }.map { it.query }

    @Test
    fun homeShowsTheStubFeed() {
        waitForText("春山可望")
        waitForText("本周书评征集进行中，优质书评送积分。") // app/version's banner comes by its own request
        compose.onNodeWithText("本周书评征集进行中，优质书评送积分。").assertIsDisplayed()
        compose.onNodeWithText("每日更新合集 12-11").assertIsDisplayed()
        compose.onNodeWithText("编辑推荐").assertIsDisplayed()
    }

    @Test
    fun browseFromTheBottomBarPagesByCategoryUntilAPageAddsNothing() {
        compose.onNodeWithText("分类").performClick()
        waitForText("耽美小说")
        compose.onNodeWithText("耽美小说").performClick()
        // 列表尾进入视野即翻页；第 2 页只回退到与第 1 页相同的作品：去重后不再翻页
        until { postsRequests().any { it["category"] == "dmxs" && it["page"] == "2" } }
        // The count reads one work after both pages have loaded, which shows that page 2 added
        // nothing after de-duplication.
        waitForText("已加载 1 部")
        // Several idle rounds give a wrongly triggered third-page load time to be requested before
        // the test asserts that none was.
        repeat(10) { Thread.sleep(50); compose.waitForIdle() }
        assertFalse(postsRequests().any { it["page"] == "3" })
        assertEquals(1, compose.count("长夜将明"))
        assertEquals(0, compose.count("剑出青城"))
    }

    @Test
    fun browseTagAndCategoryExcludeEachOther() {
        compose.onNodeWithText("分类").performClick()
        waitForText("耽美小说")
        compose.onNodeWithText("耽美小说").performClick()
        compose.onNodeWithText("标签").performClick()
        waitForText("古代")
        // Requests made before the tag click are dropped, so only loads caused by the click are
        // checked.
        var seen = postsRequests().size
        compose.onAllNodesWithText("古代").onFirst().performClick()
        until { postsRequests().drop(seen).any { it["tag"] == "古代" } }
        // Every request with a tag carries no category, which shows that picking a tag cleared the
        // chosen category.
        assertTrue(postsRequests().drop(seen).filter { it["tag"] != null }.all { it["category"] == null })
        // The category-only title is gone and the tag-matched title count has changed, so the list
        // now reflects the tag alone.
        until { compose.count("长夜将明") == 0 && compose.count("春山可望") == 2 }
        // 标签模式下再选分类：标签被清掉
        seen = postsRequests().size
        // The category chip may be off screen in its scrolling row, so it is scrolled into view
        // before the click.
        compose.onNodeWithText("言情小说").performScrollTo().performClick()
        until { postsRequests().drop(seen).any { it["category"] == "yqxs" } }
        assertTrue(postsRequests().drop(seen).filter { it["category"] != null }.all { it["tag"] == null })
        until { compose.count("春山可望") == 1 }
    }

    @Test
    fun aTagOnDetailOpensBrowseInTagMode() {
        // 首页 → 详情 → 点标签：浏览页以该标签进入标签模式
        waitForText("剑出青城")
        compose.onAllNodesWithText("剑出青城").onFirst().performClick()
        waitForText("作者：白石")
        // The home-only heading disappearing shows that the detail screen has replaced home before
        // the tag is tapped.
        until { compose.count("编辑推荐") == 0 }
        compose.onNodeWithText("仙侠").performClick()
        waitForText("已选 1 个标签：仙侠")
        waitForText("剑出青城")
        // The tag selection must also have reached the server as a tag query parameter.
        assertTrue(postsRequests().any { it["tag"] == "仙侠" })
    }

    @Test
    fun carouselHeldInADragWaitsForTheReleaseThenTurnsOn() {
        waitForText("每日更新合集 12-11")
        // 两期合集轮播：按住拖动超过自动轮播的 4 秒，轮播等手松开，不在主线程上空转；松手后照常翻到下一张
        val carousel = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
        fun offset() = carousel.fetchSemanticsNode().config[SemanticsProperties.HorizontalScrollAxisRange].value()
        // Presses and drags a quarter of the carousel's width to the left, then holds while the
        // test clock advances five seconds, which is past the auto-turn interval.
        carousel.performTouchInput { down(center); moveBy(Offset(-width / 4f, 0f)) }
        compose.mainClock.advanceTimeBy(5_000)
        carousel.performTouchInput { up() }
        compose.waitForIdle()
        // The offset is recorded at release, and another five seconds must move it further, which
        // shows that auto-turning resumed after the drag.
        val released = offset()
        compose.mainClock.advanceTimeBy(5_000)
        assertTrue(offset() > released)
    }

    @Test
    fun aTagSlugGivenBeforeTheTagListArrivesStillLists() {
        val app = compose.activity.application as GaldaRixApp
        // The real API is built on a plain OkHttpClient; each anonymous object below delegates to
        // it and overrides only the calls it needs to hold or fail.
        val real = DataModule.provideWordPressApi(DataModule.provideRetrofit(OkHttpClient()))
        // 标签表与按标签的列表都压着：列表回来前标签表先到，选中的仍是同一个标签
        val tagsHeld = CompletableDeferred<Unit>()
        val listHeld = CompletableDeferred<Unit>()
        val listed = CompletableDeferred<Unit>()
        // Tag-list calls wait on tagsHeld before the real call runs.
        val api = object : WordPressApi by real {
            override suspend fun jmTags(perPage: Int) = tagsHeld.await().let { real.jmTags(perPage) }
            override suspend fun jmPosts(
                page: Int, perPage: Int, search: String?, category: String?, tag: String?,
                orderby: String, order: String, token: String?,
            ): List<JmPost> {
                // Untagged loads pass straight through. A tagged load waits on listHeld and
                // completes listed in finally, so the test can wait for it even if the call
                // throws.
                if (tag == null) return real.jmPosts(page, perPage, search, category, tag, orderby, order, token)
                try { listHeld.await(); return real.jmPosts(page, perPage, search, category, tag, orderby, order, token) } finally { listed.complete(Unit) }
            }
        }
        val repo = NovelRepository(api, app.postCacheDao, compose.activity.authRepository, app)
        val browse = BrowseViewModel(GetNovelListUseCase(repo), GetCategoriesUseCase(repo), GetTagsUseCase(repo))
        // The tag is given as a slug before any tag list has loaded, so the view model must
        // resolve it later.
        browse.applyInitialTag("xianxia")
        tagsHeld.complete(Unit)
        // Waiting until tags are visible makes them arrive while the tagged list request is still
        // blocked.
        waitFor { browse.tags.value.isNotEmpty() }
        listHeld.complete(Unit)
        // listed completed and loading false together mean the held list response has been
        // applied.
        waitFor { listed.isCompleted && !browse.loading.value }
        assertEquals(listOf("剑出青城"), browse.novels.value.map { it.title })
    }

    @Test
    fun postsMappedOnSeveralThreadsAtOnceKeepTheirDates() {
        // Builds 28 date strings, one per day, with the hour equal to the day modulo 24, so day 5
        // gets hour 05 and day 24 gets hour 00. The expected millis are these local date-times
        // read as UTC.
        val dates = (1..28).map { "2026-02-%02dT%02d:30:00".format(it, it % 24) }
        val millis = dates.map { LocalDateTime.parse(it).toInstant(ZoneOffset.UTC).toEpochMilli() }
        val pool = Executors.newFixedThreadPool(8)
        try {
            // 帖子按服务端的样子来：只有 id 与日期
            val posts = dates.mapIndexed { i, date -> LenientGson.instance.fromJson("""{"id": $i, "date": "$date"}""", JmPost::class.java) }
            // Eight tasks each map 2,000 posts, cycling through the 28, and count results whose
            // updatedAt differs from the expected UTC millis. Every count must be zero, so
            // concurrent mapping must never mix up or misparse dates.
            val checks = List(8) { pool.submit(Callable { (0 until 2_000).count { i -> DtoMapper.jmToNovel(posts[i % 28]).updatedAt != millis[i % 28] } }) }
            assertEquals(List(8) { 0 }, checks.map { it.get() })
        } finally {
            pool.shutdown()
        }
    }

    @Test
    fun homeFeedFallsBackWhenTheAggregateOrItsPartsAreMissing() {
        val app = compose.activity.application as GaldaRixApp
        val real = DataModule.provideWordPressApi(DataModule.provideRetrofit(OkHttpClient()))
        // Builds a repository over the given API, reusing the app's cache DAO and the activity's
        // auth repository.
        fun repo(api: WordPressApi) = NovelRepository(api, app.postCacheDao, compose.activity.authRepository, app)

        // home 与插件列表都不可用：走旧版聚合，作品来自 WordPress 自带的 wp/v2/posts，推荐来自 editor_picks
        val down = object : WordPressApi by real {
            override suspend fun jmHome(perPage: Int) = throw IOException("down")
            override suspend fun jmPosts(
                page: Int, perPage: Int, search: String?, category: String?, tag: String?,
                orderby: String, order: String, token: String?,
            ): List<JmPost> = throw IOException("down")
        }
        // Both overridden calls throw IOException, so getHomeFeed only succeeds here if it catches
        // them and takes the legacy path.
        val legacy = runBlocking { repo(down).getHomeFeed() }
        assertEquals(listOf("101", "103"), legacy.recommended.map { it.id })
        assertEquals(setOf("101", "102", "103", "104", "105", "106", "107", "108"), legacy.categories.values.flatten().map { it.id }.toSet())

        // home 没有 pack 与编辑推荐：轮播取 mrgx 分类，推荐取前 10 篇
        val bare = object : WordPressApi by real {
            // Keeps the real home response but nulls pack and editorPicks, which forces the banner
            // and recommendation fallbacks.
            override suspend fun jmHome(perPage: Int) = real.jmHome(perPage).copy(pack = null, editorPicks = null)
        }
        val feed = runBlocking { repo(bare).getHomeFeed() }
        // The banners are 106 and 108, and the recommended list leaves exactly those two out; the
        // category map still groups titles by category name.
        assertEquals(listOf("106", "108"), feed.banners.map { it.id })
        assertEquals(listOf("101", "102", "103", "104", "105", "107"), feed.recommended.map { it.id })
        assertEquals(listOf("春山可望", "雪落无声"), feed.categories["言情小说"]?.map { it.title })
    }
}
