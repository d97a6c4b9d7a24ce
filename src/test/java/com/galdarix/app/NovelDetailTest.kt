/*
 * Drives the novel detail page under Robolectric against a stub forum shared by the class. The
 * tests cover reading a post and its once-a-day view report, the comment fallback route,
 * commenting under moderation, bookmarks, likes, sharing, and netdisk links with their open, copy
 * and report flows. Every test starts logged out. It opens a novel by scrolling the home list to
 * its title and waits for the comment box placeholder, which marks the detail page as loaded.
 * until calls waitForIdle inside each poll so the main looper and the composition advance between
 * checks. Assertions then compare the stub server's records with what the UI did.
 */
package com.galdarix.app

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import com.galdarix.app.data.remote.NetDiskLauncher
import com.galdarix.app.data.repository.telemetryDataStore
import com.galdarix.app.data.repository.viewKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.ForumServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class NovelDetailTest {

    companion object {
        private lateinit var server: ForumServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubForum() }

        @AfterClass @JvmStatic fun stopServer() = server.close()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val app get() = compose.activity.application

    /**
     * Logging out before each test makes the login-gated actions (comment, like) fail first, as
     * the tests expect.
     */
    @Before
    fun loggedOut() = runBlocking { compose.activity.authRepository.clearLocalAuth() }

    /**
     * Searches the unmerged tree so that text inside merged nodes, such as button labels, is
     * found. It gives 0 when the text is absent.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().size
    private fun waitForText(text: String) = compose.waitUntil(10_000) { count(text) > 0 }
    /** Waits while the main looper and the composition run. */
    private fun until(done: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); done() }
    private fun waitForToast(text: String) = until { ShadowToast.getTextOfLatestToast() == text }
    /**
     * Requiring a vertical scroll range picks the page's vertical list rather than a horizontal
     * scroller.
     */
    private val list = hasScrollAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)
    /**
     * This gives false instead of throwing while the list or its lazy item isn't there yet, so
     * scrollTo can keep retrying until the item loads.
     */
    private fun scrolledTo(text: String) = runCatching { compose.onNode(list).performScrollToNode(hasText(text)) }.isSuccess
    private fun scrollTo(text: String) = until { scrolledTo(text) }
    /**
     * index picks among repeated labels, such as the 打开 button of each link, in the order the
     * nodes are found.
     */
    private fun click(text: String, index: Int = 0) = compose.onAllNodesWithText(text)[index].performClick()
    private fun clickIcon(description: String) = compose.onNodeWithContentDescription(description).performClick()
    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
    private fun login() = assertTrue(runBlocking { compose.activity.authRepository.login("reader", "secret123") }.isSuccess)

    /** Opens a novel from the home list, as a reader does. */
    private fun open(title: String) {
        scrollTo(title)
        click(title)
        waitForText("写下你的评论…")
    }

    private fun webViewIn(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webViewIn(g.getChildAt(it)) } }

    /** The window's global-layout listeners that HtmlText's WebViews hold. */
    private fun htmlTextLayoutListeners(): List<Any?> {
        val observer = compose.activity.window.decorView.viewTreeObserver
        // The field is null when the window never had a global-layout listener, and then the list
        // is empty.
        val listeners = ViewTreeObserver::class.java.getDeclaredField("mOnGlobalLayoutListeners").apply { isAccessible = true }.get(observer)
            ?: return emptyList()
        // The listener collection keeps its entries in mData. Matching on "HtmlText" in the class
        // name keeps only the listeners whose classes come from HtmlText.
        val all = listeners.javaClass.getDeclaredField("mData").apply { isAccessible = true }.get(listeners) as List<*>
        return all.filter { it!!.javaClass.name.contains("HtmlText") }
    }

    /**
     * Opens a post from a book list and checks that its tags, like count, body, related books and
     * comments show. It waits for one view report, then re-opens the post and checks that no
     * second report is sent.
     */
    @Test
    fun readShowsNovelBooksRelatedCommentsAndReportsOneViewADay() {
        // Removing the view key clears today's record for post 101, so this run has to report
        // again.
        runBlocking { app.telemetryDataStore.edit { it.remove(viewKey("101")) } }
        open("冬夜适合读的五本古言")
        scrollTo("【资源】《春山可望》作者：林晚【完结】")
        click("【资源】《春山可望》作者：林晚【完结】")

        waitForText("作者：林晚")
        // 只有眼前这页的正文 WebView 在窗口上听布局，书单那页的已随页面离开摘掉
        until { htmlTextLayoutListeners().size == 1 }
        // Each of these must appear exactly once, so the tags and the like count are not
        // duplicated across the page.
        listOf("精选", "古代", "12 赞").forEach { assertEquals(it, 1, count(it)) }
        // The body goes into the WebView through loadDataWithBaseURL, so its text is checked in
        // the loaded data and not in semantics nodes.
        val body = shadowOf(webViewIn(compose.activity.window.decorView)!!).lastLoadDataWithBaseURL.data
        assertTrue(body.contains("一段山中相守的故事。"))
        scrollTo("长夜将明")
        scrollTo("收藏了，慢慢看。")

        // 停留 5 秒后上报一次浏览
        assertEquals(0, server.views.count { it.postId == 101L })
        // The day key for 101 is written once the view has been reported, so waiting for it avoids
        // a fixed sleep.
        waitFor { runBlocking { app.telemetryDataStore.data.first()[viewKey("101")] } != null }
        assertEquals(1, server.views.count { it.postId == 101L })
        // 同一天再进一次：不再上报
        back(); back()
        scrollTo("编辑推荐")
        // Once both pages have left, no HtmlText listener may remain on the window.
        until { htmlTextLayoutListeners().isEmpty() }
        open("春山可望")
        waitForText("作者：林晚")
        var rounds = 0
        // Letting seventy polls pass gives a second report time to arrive if one were sent. The
        // count stays at 1 because today's key is already stored.
        waitFor { ++rounds > 70 }
        assertEquals(1, server.views.count { it.postId == 101L })
    }

    @Test
    fun commentsComeFromWordPressWhenThePluginHasNoCommentList() {
        // 插件没有评论列表：评论改从 WordPress 自带的 wp/v2/comments 取，未登录只能按 status=approve 查
        server.withoutRoutes += "/wp-json/galdarix/v1/posts/101/comments"
        try {
            open("春山可望")
            scrollTo("收藏了，慢慢看。")
        } finally {
            server.withoutRoutes.clear()
        }
    }

    @Test
    fun commentNeedsLoginIsShownPendingAndDraftGoesOnceApproved() {
        // The count is taken first because the shared server may already hold comments on 103.
        val before = server.commentsOn(103).size
        open("剑出青城")
        compose.onNode(hasSetTextAction()).performTextInput("好看")
        clickIcon("发送")
        waitForToast("请先登录后再评论")
        compose.waitUntil(10_000) { count("写下你的评论…") == 0 }   // 去了登录页
        login()
        back()
        waitForText("写下你的评论…")

        // This send happens with the field empty. before + 1 below proves it sent nothing.
        clickIcon("发送")   // 空白不发
        compose.onNode(hasSetTextAction()).performTextInput("写得真好，蹲番外")
        clickIcon("发送")
        scrollTo("待审核")
        assertEquals(1, count("待审核"))
        assertEquals(before + 1, server.commentsOn(103).size)   // 只发出了这一条
        // The server stored the text with status "hold", which is why the page shows it as 待审核.
        assertEquals(listOf("写得真好，蹲番外", "hold"), server.commentsOn(103).last().let { listOf(it["content"].asString, it["status"].asString) })

        // 审核通过后再进：本地待审草稿清掉，只剩服务端那条
        server.approvePending()
        back()
        open("剑出青城")
        // 评论列表还可能重载一次：等它定下来再数
        until { scrolledTo("写得真好，蹲番外") && count("写得真好，蹲番外") > 0 }
        assertEquals(1, count("写得真好，蹲番外"))
        assertEquals(0, count("待审核"))
    }

    /**
     * Logged out, a bookmark is kept locally only and the server's list for user 7 lacks 102.
     * After login, unbookmarking and bookmarking again reaches the server, which until polls for
     * because the sync isn't immediate.
     */
    @Test
    fun bookmarkIsLocalFirstAndReachesServerWhenLoggedIn() {
        open("长夜将明")
        clickIcon("收藏")
        waitForToast("已收藏")
        compose.onNodeWithContentDescription("已收藏").assertExists()
        assertFalse(102L in server.bookmarksOf(7))

        login()
        clickIcon("已收藏")
        waitForToast("已取消收藏")
        clickIcon("收藏")
        waitForToast("已收藏")
        until { 102L in server.bookmarksOf(7) }
    }

    /**
     * Logged out, the like is refused and the count stays 30. Logged in, 31 comes back from the
     * server, and unliking returns it to 30.
     */
    @Test
    fun likeNeedsLoginAndTakesCountFromServer() {
        open("剑出青城")
        clickIcon("点赞")
        waitForToast("请先登录后再点赞")
        assertEquals(1, count("30 赞"))

        login()
        clickIcon("点赞")
        waitForToast("已点赞")
        waitForText("31 赞")
        compose.onNodeWithContentDescription("已点赞").assertExists()
        clickIcon("已点赞")
        waitForToast("已取消点赞")
        waitForText("30 赞")
    }

    @Test
    fun shareSendsTitleAndLinkThroughChooser() {
        open("春山可望")
        click("分享")
        lateinit var chooser: Intent
        // peek-and-capture in one step: nextStartedActivity consumes the intent, so it is kept in
        // chooser the moment it appears.
        until { shadowOf(compose.activity).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared text is the title and the link on separate lines.
        assertEquals("春山可望\nhttps://pan.baidu.com/s/1spring", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * Links are opened in order of their 打开 buttons: a plain link opens at once, a token link is
     * first resolved through the server's jump, and a host outside the whitelist is blocked.
     * Copying gives the resolved address, and a second report on the same source counts as a
     * duplicate.
     */
    @Test
    fun netdiskLinksOpenWhitelistedOnlyResolveTokensCopyAndReport() {
        val shadow = shadowOf(compose.activity)
        open("剑出青城")
        scrollTo("镜像站")
        // 普通链接：直接打开并记一次跳转
        click("打开", 0)
        // peek doesn't consume the intent, so the nextStartedActivity below still reads the one
        // this tap started.
        until { shadow.peekNextStartedActivity() != null }
        assertEquals("https://www.alipan.com/s/sword", shadow.nextStartedActivity.dataString)
        // Opening a plain link records both a jump for post 103 and a download, each with the same
        // detail string.
        until { server.jumps.any { it.postId == 103L && it.detail == "aliyun" } && server.downloads.any { it.detail == "aliyun" } }
        // token 链接：先经 jump 取回真实地址
        click("打开", 1)
        until { shadow.peekNextStartedActivity() != null }
        assertEquals("https://www.lanzoui.com/i103sword", shadow.nextStartedActivity.dataString)
        // 白名单外的域名：拦下，不拉起
        click("打开", 2)
        waitForToast("不支持的链接，已拦截")
        // A blocked link starts no activity.
        assertNull(shadow.nextStartedActivity)

        click("复制", 1)
        waitForToast("已复制到剪贴板")
        val cm = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The second copy button gives the resolved address, not the token link.
        assertEquals("https://www.lanzoui.com/i103sword", cm.primaryClip!!.getItemAt(0).text)

        // 失效反馈：第二次同一来源算重复
        repeat(2) { round ->
            click("失效反馈", 0)
            waitForText("提交反馈")
            click("提交反馈")
            waitForText(if (round == 0) "已收到你的反馈，我们会尽快核对并补链。\n链接更新后会通知你。" else "该来源你已反馈过，我们正在处理中，感谢！")
            click("关闭")
            // Waits for the dialog to close so the next round's click hits the page and not the
            // dialog.
            compose.waitUntil(5_000) { count("反馈已提交") == 0 }
        }
        // Two submissions, but the server keeps one report, matching the duplicate message of the
        // second round.
        assertEquals(1, server.reports.count { it.postId == 103L && it.detail == "阿里云盘" })
    }

    @Test
    fun onlyWhitelistedNetdiskHostsPass() {
        listOf("https://pan.baidu.com/s/1", "http://a.weiyun.com/x", "https://PAN.QUARK.CN./s/q").forEach {
            assertTrue(it, NetDiskLauncher.isSafeNetDiskUrl(it))
        }
        listOf("https://notweiyun.com/x", "ftp://pan.baidu.com/s/1", "https://pan.baidu.com.evil.example/s", "pan.baidu.com/s/1").forEach {
            assertFalse(it, NetDiskLauncher.isSafeNetDiskUrl(it))
        }
    }
}
