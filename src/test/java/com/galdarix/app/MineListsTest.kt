/*
 * Compose UI tests of the lists reached from the Mine tab, run against a stub forum server. The
 * lists are bookmarks, notifications, the user's posts and the user's comments. openFromMine logs
 * in through the activity's auth repository, opens Mine and taps a row. The get helper reads the
 * same endpoints straight from the server with the returned token, so the tests can confirm that a
 * UI action changed server state.
 */
package com.galdarix.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.ForumServer

/** Mine 的收藏、通知、我的文章、我的评论：从「我的」进入，有数据的 reader 与什么都没有的 newbie。 */
@RunWith(RobolectricTestRunner::class)
class MineListsTest {

    companion object {
        private lateinit var server: ForumServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubForum() }

        @AfterClass @JvmStatic fun stopServer() = server.close()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Substring matching over all nodes finds text that sits inside longer lines such as prefixed
     * titles or counts.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun waitText(text: String) = waitFor { shows(text) }

    /** Logs in, opens the Mine tab and taps [row]; returns the token. */
    private fun openFromMine(user: String, password: String, row: String): String {
        val auth = compose.activity.authRepository
        assertTrue(runBlocking { auth.login(user, password) }.isSuccess)
        compose.onNodeWithText("我的").performClick()
        waitText(row)
        // Scrolling first reaches rows that are below the visible part of the Mine list.
        compose.onNodeWithText(row).performScrollTo().performClick()
        return runBlocking { auth.token() }!!
    }

    /**
     * Reads a user endpoint from the stub server with the given token, without going through the
     * app, and returns the raw body.
     */
    private fun get(path: String, token: String): String =
        URL(server.baseUrl + "wp-json/galdarix/v1/" + path).openConnection()
            .apply { setRequestProperty("X-Jimei-Token", token) }.getInputStream().use { it.readBytes().decodeToString() }

    @Test
    fun bookmarksSyncRemoveAndOpen() {
        val token = openFromMine("reader", "secret123", "我的收藏")
        waitText("春山可望")
        waitText("剑出青城")
        // Targets the remove button inside the card that shows this title, because every card has
        // its own remove button.
        compose.onNode(hasText("取消收藏") and hasAnyAncestor(hasText("春山可望"))).performClick()
        waitFor { !shows("春山可望") && ShadowToast.getTextOfLatestToast() == "已取消收藏" }
        // The server's bookmark list must lose post 101 while 103 remains, so the removal reached
        // the server and removed only that post.
        waitFor { !get("user/bookmarks", token).contains("\"id\":101") }
        assertTrue(get("user/bookmarks", token).contains("\"id\":103"))
        compose.onNodeWithText("剑出青城").performClick()
        // The remove buttons disappearing while the title still shows means the detail screen has
        // opened.
        waitFor { !shows("取消收藏") && shows("剑出青城") }
    }

    @Test
    fun notificationsShowTextDateAndReadStateAndOpenPost() {
        val auth = compose.activity.authRepository
        assertTrue(runBlocking { auth.login("reader", "secret123") }.isSuccess)
        compose.onNodeWithText("我的").performClick()
        waitText("消息通知")
        compose.onNodeWithText("消息通知").performScrollTo().performClick()
        waitText("有人评论了你的书评《春山可望》读后：慢火熬出的深情")
        waitText("有人赞了你的书单冬夜适合读的五本古言")
        waitText("2026-12-10 21:00:00")
        // At least one notification is shown in the read state.
        assertTrue(shows("已读"))
        compose.onNodeWithText("有人赞了你的书单冬夜适合读的五本古言").performClick()
        // The notification text vanishing means tapping it left the list for the post.
        waitFor { !shows("有人赞了你的书单") }
    }

    @Test
    fun myPostsShowStatusAndDateOpenPostAndAskLoginWhenLoggedOut() {
        openFromMine("reader", "secret123", "我发表的文章")
        waitText("雪落无声")
        assertTrue(shows("连载") && shows("2026-12-05"))
        compose.onNodeWithText("雪落无声").performClick()
        waitFor { !shows("我发表的文章") && shows("雪落无声") }
        // Back is dispatched on the UI thread.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        waitText("雪落无声")
        // Logging out while the list is open must swap it for the login prompt and hide the
        // earlier post.
        runBlocking { compose.activity.authRepository.logout() }
        waitText("登录后查看我发表的文章")
        assertFalse(shows("雪落无声"))
    }

    @Test
    fun myCommentsShowPostStatusAndDateAndOpenPost() {
        openFromMine("reader", "secret123", "我回复的评论")
        waitText("山里的日子写得真好。")
        listOf("原帖：【资源】《春山可望》作者：林晚【完结】", "已通过", "审核中", "2026-12-10 12:00:00")
            .forEach { assertTrue(it, shows(it)) }
        // 别人在 reader 帖子下的评论不算 reader 的
        assertFalse(shows("已追，等更新。"))
        compose.onNodeWithText("求番外！").performClick()
        // Tapping a comment opens its post, so the comment list disappears.
        waitFor { !shows("求番外！") }
    }

    @Test
    fun userWithoutDataSeesEmptyLists() {
        // newbie has no data, so each list shows its empty text. The loop goes back to Mine and
        // opens the next row in turn.
        openFromMine("newbie", "secret456", "消息通知")
        waitText("暂无通知")
        for ((row, empty) in listOf("我的收藏" to "暂无收藏", "我发表的文章" to "暂无文章", "我回复的评论" to "暂无评论")) {
            compose.onNodeWithContentDescription("返回").performClick()
            waitText(row)
            compose.onNodeWithText(row).performScrollTo().performClick()
            waitText(empty)
        }
    }
}
