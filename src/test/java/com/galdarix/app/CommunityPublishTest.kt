package com.galdarix.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.galdarix.app.data.di.DataModule
import com.galdarix.app.data.remote.JmPost
import com.galdarix.app.data.remote.WordPressApi
import com.galdarix.app.feature.community.CommunityTab
import com.galdarix.app.feature.community.CommunityViewModel
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.ForumServer

@RunWith(RobolectricTestRunner::class)
class CommunityPublishTest {

    companion object {
        private lateinit var server: ForumServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubForum() }

        @AfterClass @JvmStatic fun stopServer() = server.close()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun shown(text: String) =
        compose.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    private fun waitShown(text: String) = compose.waitUntil(10_000) { shown(text) }

    // 等到提示出现：每轮让主线程把网络回来的结果跑完
    private fun toastSays(text: String) = compose.waitUntil(10_000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun discoverShowsEachTabAndTakesAHelpRequestWithoutLogin() {
        compose.onNodeWithText("发现").performClick()
        waitShown("《春山可望》读后：慢火熬出的深情")
        // 未登录时发书评：先去登录
        compose.onNodeWithContentDescription("发布").performClick()
        waitShown("账号登录")
        compose.activity.onBackPressedDispatcher.onBackPressed()
        waitShown("《春山可望》读后：慢火熬出的深情")
        compose.onNodeWithText("书单").performClick()
        waitShown("冬夜适合读的五本古言")
        compose.onNodeWithText("评论").performClick()
        waitShown("回复 @夜读")
        compose.onNodeWithText("写得真好，想去读原著了。").performClick()
        compose.waitUntil(10_000) { !shown("写得真好") }
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.onNodeWithText("求助").performClick()
        waitShown("医女春深")
        assertTrue(shown("❓ 未解决"))

        // 未登录也能求助：右上角进入求助表单，空表单被拒
        compose.onNodeWithContentDescription("发布").performClick()
        waitShown("求助找书")
        compose.onNodeWithText("提交").performClick()
        toastSays("请填写正确的 QQ 号")
        compose.onNodeWithText("QQ 号").performTextInput("87654321")
        compose.onNodeWithText("书名").performTextInput("雪夜行舟")
        compose.onNodeWithText("作者").performTextInput("北辰")
        compose.onNodeWithText("晋江").performScrollTo().performClick()
        compose.onNodeWithText("提交").performClick()
        toastSays("提交成功")

        // 回到求助页，下拉刷新后看到刚提交的求助
        waitShown("医女春深")
        assertFalse(shown("雪夜行舟"))
        compose.onAllNodes(hasScrollAction() and hasAnyDescendant(hasText("医女春深"))).onLast().performTouchInput { swipeDown() }
        waitShown("雪夜行舟")
    }

    @Test
    fun aLateAnswerForTheTabLeftBehindLeavesTheNewTabAlone() {
        val real = DataModule.provideWordPressApi(DataModule.provideRetrofit(OkHttpClient()))
        // 书评页的回答压着不回，先切到书单；书评的回答晚到也不盖掉书单
        val reviewsHeld = CompletableDeferred<Unit>()
        val reviewsAnswered = CompletableDeferred<Unit>()
        val api = object : WordPressApi by real {
            override suspend fun jmPosts(
                page: Int, perPage: Int, search: String?, category: String?, tag: String?,
                orderby: String, order: String, token: String?,
            ): List<JmPost> {
                if (category != CommunityTab.REVIEW.slug) return real.jmPosts(page, perPage, search, category, tag, orderby, order, token)
                try { reviewsHeld.await(); return real.jmPosts(page, perPage, search, category, tag, orderby, order, token) } finally { reviewsAnswered.complete(Unit) }
            }
        }
        val community = CommunityViewModel(api)
        community.selectTab(CommunityTab.SHUDAN)
        waitFor { !community.state.value.loading }
        reviewsHeld.complete(Unit)
        waitFor { reviewsAnswered.isCompleted }
        var rounds = 0
        waitFor { ++rounds > 5 }
        assertEquals(listOf("冬夜适合读的五本古言"), community.state.value.posts.map { it.title })
        assertEquals(CommunityTab.SHUDAN, community.state.value.tab)
    }

    @Test
    fun minePublishesAReviewWithAnUploadedImage() {
        assertTrue(runBlocking { compose.activity.authRepository.login("reader", "secret123") }.isSuccess)
        compose.onNodeWithText("我的").performClick()
        compose.onNodeWithText("发布").performScrollTo().performClick()
        compose.onNodeWithText("写书评").performClick()
        waitShown("书评内容")

        compose.onNodeWithText("发布").performClick()
        toastSays("标题必填，书评内容至少 10 个字")
        compose.onNodeWithText("标题").performTextInput("雪夜读《剑出青城》")
        compose.onNodeWithText("书评内容（至少 10 个字）").performTextInput("刀光剑影里写尽少年意气，值得一读。")

        // 从设备选一张图片：上传后插入正文
        val image = File.createTempFile("cover", ".png").apply { deleteOnExit(); writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2, 3)) }
        compose.onNodeWithText("插入图片").performScrollTo().performClick()
        val activity = shadowOf(compose.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        waitShown("wp-content/uploads/")
        val stored = server.uploads.values.single()
        assertArrayEquals(image.readBytes(), stored)

        // 服务端已让登录失效：发帖被拒，提示失败并留在表单
        val auth = compose.activity.authRepository
        val logout = URL(server.baseUrl + "wp-json/galdarix/v1/auth/logout").openConnection() as HttpURLConnection
        logout.requestMethod = "POST"
        logout.setRequestProperty("X-Jimei-Token", runBlocking { auth.token() })
        assertEquals(200, logout.responseCode)
        compose.onNodeWithText("发布").performClick()
        toastSays("发布失败，请稍后重试")
        assertTrue(shown("写书评"))

        assertTrue(runBlocking { auth.login("reader", "secret123") }.isSuccess)
        compose.onNodeWithText("发布").performClick()
        toastSays("发布成功")
        compose.waitUntil(10_000) { !shown("书评内容") }
        // 新帖出现在它的分类里，正文带着图片地址，图片可取回
        val list = JsonParser.parseString(URL(server.baseUrl + "wp-json/galdarix/v1/posts?category=yq").readText()).asJsonArray
        val post = list.map { it.asJsonObject }.single { it["title"].asString == "雪夜读《剑出青城》" }
        val imageUrl = Regex("src=\"([^\"]+)\"").find(post["content_html"].asString)!!.groupValues[1]
        assertArrayEquals(stored, URL(imageUrl).readBytes())
    }
}
