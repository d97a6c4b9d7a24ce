/*
 * Robolectric tests of app start-up against a stub forum server that is started once for the
 * class. They cover three behaviours: the post cache is cleared once when the installed version
 * code rises, the open event reaches the server with a device id header, and a heartbeat is sent
 * when the process comes to the foreground but not again on a quick return. The tests check
 * results through the app's preferences, its post-cache DAO, and the events the stub server
 * records.
 */
package com.galdarix.app

import android.content.Context
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.galdarix.app.data.local.PostCacheEntity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ForumServer

@RunWith(RobolectricTestRunner::class)
class GaldaRixAppTest {

    companion object {
        private lateinit var server: ForumServer

        @BeforeClass @JvmStatic fun startServer() { server = startStubForum() }

        @AfterClass @JvmStatic fun stopServer() = server.close()
    }

    private val app = ApplicationProvider.getApplicationContext<GaldaRixApp>()
    /**
     * The tests poll last_version_code in this file to know when start-up has recorded the running
     * version code.
     */
    private val prefs = app.getSharedPreferences("galdarix_app_prefs", Context.MODE_PRIVATE)

    private fun cachedIds() = runBlocking { app.postCacheDao.getAll().map { it.id } }

    private fun cache(id: String) = runBlocking {
        // Inserts a minimal cache row in which only the id and title vary, which is enough for
        // getAll to list it.
        app.postCacheDao.upsert(PostCacheEntity(id, "书$id", null, 0, "yqxs", "", null, contentHash = "", updatedAt = 0))
    }

    @Test
    fun newVersionCodeClearsPostCacheOnce() {
        // Seeding only after version 1 is recorded means the row's later removal can only come
        // from the version change.
        waitFor { prefs.getInt("last_version_code", 0) == 1 }
        cache("1")

        // 升级安装：versionCode 1 → 2，下次启动清空一次
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 2
        // Calling onCreate again stands in for the next start of the upgraded install.
        app.onCreate()
        waitFor { prefs.getInt("last_version_code", 0) == 2 }
        waitFor { cachedIds().isEmpty() }

        // 同一版本再启动：缓存保留
        cache("2")
        app.onCreate()
        var rounds = 0
        // The block is true only on its sixth call, so waitFor runs several rounds and a wrongly
        // triggered clear has time to happen before the assert.
        waitFor { ++rounds > 5 }
        assertEquals(listOf("2"), cachedIds())
    }

    @Test
    fun openEventReachesServerWithDeviceIdHeader() {
        waitFor { server.events.any { it.event == "open" } }
        val open = server.events.first { it.event == "open" }
        // The header id must be 32 lowercase hex characters, and the device id in the event body
        // must equal it.
        assertTrue(open.headerDeviceId.orEmpty().matches(Regex("[0-9a-f]{32}")))
        assertEquals(open.headerDeviceId, open.deviceId)
    }

    @Test
    fun heartbeatOnStartAndNotAgainOnReturnWithinFiveMinutes() {
        fun heartbeats() = server.events.filter { it.event == "heartbeat" }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // 冷启：open 之外，进程到前台报一次 heartbeat（带 X-Device-Id 头）
            waitFor { heartbeats().isNotEmpty() && server.events.any { it.event == "open" } }
            assertTrue(heartbeats()[0].headerDeviceId.orEmpty().matches(Regex("[0-9a-f]{32}")))
            // 退到后台（进程的 ON_STOP 晚 700 ms 才发），5 分钟内回到前台：不再报
            scenario.moveToState(Lifecycle.State.CREATED)
            // One second is past the process lifecycle's stop delay, so the next line sees the
            // process in the background.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().lifecycle.currentState)
            scenario.moveToState(Lifecycle.State.RESUMED)
            assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().lifecycle.currentState)
            var rounds = 0
            waitFor { ++rounds > 5 }
            // Exactly one heartbeat means the return to RESUMED inside five minutes sent none.
            assertEquals(1, heartbeats().size)
        }
    }
}
