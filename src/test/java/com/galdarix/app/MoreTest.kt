/*
 * Drives the More tab under Robolectric against a stub forum server that all tests of the class
 * share. The tests check which entries show for logged-out and logged-in readers, what each action
 * kind does (navigation, clipboard copy, share chooser, external view, in-app web page, an
 * unavailable notice) and which clicks the server records. Each test gets a fresh MainActivity
 * from the compose rule and opens the tab through openMore, which first waits for a stored config.
 * After each test the reader is logged out. Two tests skip the UI and call the repository and
 * DtoMapper directly to check the fetch interval, the fallback to the default MoreConfig() and the
 * host checks on web and icon URLs.
 */
package com.galdarix.app

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.galdarix.app.data.remote.DtoMapper
import com.galdarix.app.data.remote.JmMoreAction
import com.galdarix.app.data.remote.JmMoreConfig
import com.galdarix.app.data.remote.JmMoreEntry
import com.galdarix.app.data.remote.JmMoreGroup
import com.galdarix.app.data.remote.JmMoreIcon
import com.galdarix.app.data.remote.JmMoreSecurity
import com.galdarix.app.data.repository.moreDataStore
import com.galdarix.app.domain.model.MoreConfig
import com.galdarix.app.domain.model.MoreIcon
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.ForumServer

/** The More tab from the bottom bar: its config, each kind of entry action, the in-app web page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class MoreTest {

    /**
     * One stub server serves every test of the class: it is started before the first test and
     * closed after the last.
     */
    companion object {
        private lateinit var server: ForumServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubForum() }

        @AfterClass @JvmStatic fun stopServer() = server.close()

        /**
         * This is the same key in moreDataStore under which the last fetch time lives. Tests read
         * it to see that a refresh happened, and write it to move the last fetch into the past.
         */
        private val FETCHED_AT = longPreferencesKey("fetched_at")
    }

    /**
     * The rule launches MainActivity anew for each test. Its moreRepository and authRepository are
     * then driven directly.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val app get() = compose.activity.application
    private val more get() = compose.activity.moreRepository
    private val stubPages get() = "https://localhost:${URL(server.baseUrl).port}/pages/"

    /**
     * Without this, the session from logIn would carry into the next test, which expects a
     * logged-out page.
     */
    @After fun logOut() = runBlocking { compose.activity.authRepository.clearLocalAuth() }

    /**
     * This counts every matching node, so it gives false rather than throwing when none or several
     * nodes match, unlike onNodeWithText.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Click reports reach the server after the tap, which is why callers poll this inside waitFor
     * rather than checking it once.
     */
    private fun clicks(entryId: String) = server.moreClicks.filter { it.entryId == entryId }
    /**
     * This goes through onBackPressedDispatcher on the UI thread, the same path the system back
     * key takes.
     */
    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
    /**
     * Logs in with the stub's account and fails the test at once if login doesn't succeed.
     */
    private fun logIn() = assertTrue(runBlocking { compose.activity.authRepository.login("reader", "secret123") }.isSuccess)

    // The start's fetch of the config is stored first: DataStore 1.1.1 can give a collector that starts while a
    // write is under way the old data, and then drop the new (seen as an empty More page, about one run in six).
    private fun openMore() {
        // A cached version above 0 means a server config is stored; before any fetch,
        // cachedVersion is 0, as configIsFetchedOnceIn30Minutes… shows.
        waitFor { runBlocking { more.cachedVersion() } > 0 }
        click("更多")
        waitFor { shown("社区规则") }
    }

    /**
     * Depth-first search of the view tree for the first WebView. It gives null once the in-app
     * page has left the window.
     */
    private fun View.webView(): WebView? =
        this as? WebView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).webView() } }

    // reading views doesn't run Compose's frames the way reading its nodes does: let them run first
    private fun loadedUrl(): String? = compose.waitForIdle().let { compose.activity }.window.decorView.webView()?.let { shadowOf(it).lastLoadedUrl }

    /**
     * Logged out, login-only entries are hidden behind a hint. A pull refreshes the config, the
     * identity entry leads to the login page, and after login the hidden entries appear and
     * navigate with a counted click.
     */
    @Test
    fun loggedOutPageHidesLoginEntriesSendsIdentityToLoginAndRefreshes() {
        openMore()
        listOf("登录后查看更多内容", "阅读", "关于", "新", "即将上线", "积分与等级").forEach { assertTrue(it, shown(it)) }
        assertFalse(shown("我的书架"))
        // Read before the swipe, so the wait below can only pass on a later fetch.
        val fetched = runBlocking { app.moreDataStore.data.first()[FETCHED_AT] }!!
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        // waitForIdle lets the swipe's refresh run. The startup fetch was moments ago, yet a pull
        // still stores a newer time, unlike refresh() within 30 minutes in the config test.
        waitFor { compose.waitForIdle(); runBlocking { app.moreDataStore.data.first()[FETCHED_AT] }!! > fetched }

        // Logged out, the identity entry opens the login page instead of the web page; back
        // returns to More.
        click("个人中心")
        waitFor { shown("账号登录") }
        back()
        logIn()
        waitFor { shown("我的书架") && !shown("登录后查看更多内容") }
        click("我的书架")
        // The rules entry disappearing shows that More was left. The my_bookmarks record shows the
        // click was counted.
        waitFor { clicks("my_bookmarks").isNotEmpty() && !shown("社区规则") }
    }

    @Test
    fun routeCategoryAndPostEntriesNavigateAndAreCounted() {
        openMore()
        listOf("下载排行" to "rank_download", "每日更新" to "daily_pack", "新人必读" to "post_guide").forEach { (title, id) ->
            click(title)
            waitFor { !shown("社区规则") }
            back()
            waitFor { shown("社区规则") && clicks(id).isNotEmpty() }
            // The record holds the entry id, its group id ("reading", as in the config test's
            // group list) and the version the config test reads after a fetch.
            assertEquals(ForumServer.MoreClick(id, "reading", 3), clicks(id).single())
        }
        // None of these navigating actions shows a toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    /**
     * Each kind of action runs without leaving More. Two quick taps on the copy entry are reported
     * once, and the entry whose action is none is never reported.
     */
    @Test
    fun copyShareExternalAndNoneRunInPlaceAndClicksAreCountedOncePer3Seconds() {
        openMore()
        click("书友群")
        // This second tap comes well within 3 seconds of the first, so it must not produce a
        // second click record.
        click("书友群")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("书友群：20240101", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast())

        click("分享给书友")
        // nextStartedActivity hands out the recorded starts one at a time, so reading it right
        // after each tap pairs each start with its entry.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("来这里找书、聊书\nhttps://forum-site.example/", share.getStringExtra(Intent.EXTRA_TEXT))

        click("网站首页")
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(stubPages + "about", view.dataString)

        // An entry with no action only shows the unavailable toast.
        click("听书")
        assertEquals("暂不可用", ShadowToast.getTextOfLatestToast())
        // The reports arrive after the taps, so this waits for all three before counting. A
        // copy_group count of exactly 1 proves the double tap was counted once.
        waitFor { listOf("copy_group", "share_app", "site_home").all { clicks(it).isNotEmpty() } }
        assertEquals(1, clicks("copy_group").size)
        assertTrue(clicks("listen").isEmpty())
    }

    /**
     * The rules page loads with JavaScript off. The identity page, once logged in, gets a ticket
     * in its URL and runs with JavaScript on.
     */
    @Test
    fun webEntriesOpenTheInAppPageWithJsOnlyWhenAskedAndIdentityCarriesATicket() {
        openMore()
        click("社区规则")
        waitFor { loadedUrl() != null }
        assertEquals(stubPages + "rules", loadedUrl())
        assertFalse(compose.activity.window.decorView.webView()!!.settings.javaScriptEnabled)
        compose.onNodeWithContentDescription("返回").performClick()
        // A null URL means the WebView has left the view tree after the back icon.
        waitFor { loadedUrl() == null && shown("个人中心") }

        logIn()
        click("个人中心")
        waitFor { loadedUrl() != null }
        val url = loadedUrl()!!
        assertTrue(url, url.startsWith(stubPages + "me?jmp_ticket="))
        // The server maps the ticket to a pair whose first value is 7, the reader's id, which
        // NovelDetailTest's bookmarksOf(7) also uses.
        assertEquals(7L, server.webTickets[url.substringAfter("jmp_ticket=")]!!.first)
        assertTrue(compose.activity.window.decorView.webView()!!.settings.javaScriptEnabled)
    }

    @Test
    fun configIsFetchedOnceIn30MinutesAndDefaultsWhenMissingOrBroken() {
        // With nothing stored, config gives the default MoreConfig().
        assertEquals(MoreConfig(), runBlocking { more.config.first() })
        val now = System.currentTimeMillis()
        // 29 minutes ago is inside the 30-minute window, so refresh() fetches nothing and the
        // version stays 0.
        runBlocking { app.moreDataStore.edit { it[FETCHED_AT] = now - 29 * 60_000 } }
        runBlocking { more.refresh() }
        assertEquals(0, runBlocking { more.cachedVersion() })
        // 31 minutes ago is outside it, so the fetch runs and stores version 3 with the groups
        // reading and about.
        runBlocking { app.moreDataStore.edit { it[FETCHED_AT] = now - 31 * 60_000 } }
        runBlocking { more.refresh() }
        assertEquals(3, runBlocking { more.cachedVersion() })
        assertEquals(listOf("reading", "about"), runBlocking { more.config.first() }.groups.map { it.id })

        // Truncated JSON in the store makes config fall back to the default rather than fail.
        runBlocking { app.moreDataStore.edit { it[stringPreferencesKey("config_json")] = "{\"groups\": 7" } }
        assertEquals(MoreConfig(), runBlocking { more.config.first() })
    }

    /**
     * Only https URLs whose host is a whitelisted host or one of its subdomains pass. A web entry
     * that fails is dropped; an icon that fails is replaced by the default icon.
     */
    @Test
    fun webEntriesAndIconUrlsNeedHttpsOnAWhitelistedHostOrItsSubdomains() {
        fun web(id: String, url: String) = JmMoreEntry(id = id, title = id, action = JmMoreAction("web", url))
        val group = JmMoreGroup("g", "G", entries = listOf(
            web("sub", "https://a.site.example/x"), web("same", "https://site.example/"),
            web("lookalike", "https://evilsite.example/"), web("plain", "http://site.example/"),
            JmMoreEntry("icons", "icons", icon = JmMoreIcon("url", "https://other.example/i.png"), action = JmMoreAction("route", "search")),
            JmMoreEntry("icon_ok", "icon_ok", icon = JmMoreIcon("url", "https://img.site.example/i.png"), action = JmMoreAction("route", "search")),
        ))
        val config = DtoMapper.toMoreConfig(JmMoreConfig(security = JmMoreSecurity(listOf(" Site.Example ", "bad host!")), groups = listOf(group)), 81)
        val entries = config.groups.single().entries
        assertEquals(listOf("sub", "same", "icons", "icon_ok"), entries.map { it.id })
        // The icons entry stays, because its action is a route, but with MoreIcon.Default in place
        // of the off-list URL.
        assertEquals(listOf(MoreIcon.Default, MoreIcon.Url("https://img.site.example/i.png")), entries.takeLast(2).map { it.icon })
        // without a usable whitelist only the fallback host passes: no web entry of this site is left
        val noHosts = DtoMapper.toMoreConfig(JmMoreConfig(security = JmMoreSecurity(listOf("bad host!")), groups = listOf(group)), 81)
        // Route entries don't depend on the whitelist, so they are the only ones left.
        assertEquals(listOf("icons", "icon_ok"), noHosts.groups.single().entries.map { it.id })
    }
}
