/*
 * Sends a background report for each "more" click and drops repeats of the same entry within three
 * seconds. The throttle times live only in memory for the life of this singleton.
 */
package com.galdarix.app.data.repository

import com.galdarix.app.data.remote.JmMoreClickRequest
import com.galdarix.app.data.remote.WordPressApi
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Singleton
class MoreClickTracker @Inject constructor(
    private val api: WordPressApi,
) {
    /**
     * SupervisorJob keeps one failed report from cancelling later launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lastReportAt = ConcurrentHashMap<String, Long>()

    /**
     * @param entryId 统计用的唯一键
     */
    fun track(entryId: String, groupId: String, version: Int) {
        if (entryId.isBlank()) return
        val now = System.currentTimeMillis()
        // An entry not yet seen counts as 0 and passes. A repeat 2,000 ms later is under 3,000 and
        // is dropped.
        if (now - (lastReportAt[entryId] ?: 0L) < THROTTLE_MS) return
        // The time is stored before the request, so even a failed request starts the three-second
        // throttle.
        lastReportAt[entryId] = now
        scope.launch {
            // Failures are discarded and are not retried.
            runCatching {
                api.jmMoreClick(
                    JmMoreClickRequest(
                        entryId,
                        groupId,
                        version,
                    ),
                )
            }
        }
    }

    companion object {
        private const val THROTTLE_MS = 3_000L
    }
}
