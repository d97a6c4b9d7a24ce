/*
 * Runs process-wide startup work: it supplies Coil's image loader, clears the post cache when the
 * installed version code differs from the one saved in preferences, and reports telemetry for a
 * cold start and for each return to the foreground. Background work runs in one IO scope owned by
 * the Application. The injected fields it uses are set during super.onCreate(), so that call comes
 * first.
 */
package com.galdarix.app

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.request.CachePolicy
import com.galdarix.app.data.local.PostCacheDao
import com.galdarix.app.data.repository.TelemetryRepository
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@HiltAndroidApp(Application::class)
class GaldaRixApp : Hilt_GaldaRixApp(), ImageLoaderFactory {

    /** 心跳去抖：进程回到前台最多 5 分钟上报一次（+ 冷启 open），避免频繁开关刷屏 */
    private var lastHeartbeatAt = 0L

    @Inject lateinit var postCacheDao: PostCacheDao
    @Inject lateinit var telemetry: TelemetryRepository

    /**
     * With SupervisorJob, a failing coroutine does not cancel the others in this scope. Nothing
     * here cancels the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * respectCacheHeaders(false) lets the disk cache keep images whatever the server's HTTP cache
     * headers say.
     */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .crossfade(220)
        .respectCacheHeaders(false)
        .memoryCachePolicy(CachePolicy.ENABLED)
        .diskCachePolicy(CachePolicy.ENABLED)
        .build()

    override fun onCreate() {
        super.onCreate()
        // 启动卫生：版本号（versionCode）变化即视为安装了新版本 → 清空帖子列表缓存，
        // 杜绝“升级后仍显示旧版内容”。失败（含异常）一律吞掉，不影响启动
        @Suppress("DEPRECATION") // 取低 32 位足够比较
        scope.launch {
            runCatching {
                val prefs = getSharedPreferences("galdarix_app_prefs", MODE_PRIVATE)
                val last = prefs.getInt("last_version_code", 0)
                val now = packageManager.getPackageInfo(packageName, 0).longVersionCode.toInt()
                // For example, with 0 stored (nothing saved yet) and 12 installed, the cache is
                // cleared and 12 is stored. The code is saved only after clear() returns, so a
                // failed clear is tried again on the next launch.
                if (last != now) {
                    postCacheDao.clear()
                    prefs.edit().putInt("last_version_code", now).apply()
                }
            }
        }
        // 匿名遥测：冷启 open + 回前台心跳。都走 TelemetryRepository，这里只发触发。
        // open 延后几百毫秒：让冷启把首屏网络/绘制资源先占满，遥测是锦上添花。
        scope.launch {
            delay(500)
            telemetry.report("open")
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                val now = System.currentTimeMillis()
                // lastHeartbeatAt starts at 0, so the first onStart after a cold start always
                // reports a heartbeat alongside open. A return 4 min 59 s after the last report is
                // skipped.
                if (now - lastHeartbeatAt < 5 * 60_000L) return   // 5 分钟去抖
                lastHeartbeatAt = now
                scope.launch { telemetry.report("heartbeat") }
            }
        })
    }
}
