/*
 * Sends named events with the device identifier to the remote API in the background; callers never
 * wait or learn the result.
 */
package com.galdarix.app.data.repository

import com.galdarix.app.data.remote.JmStatsEvent
import com.galdarix.app.data.remote.WordPressApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** 遥测：上报事件名 + 设备码，fire-and-forget，失败吞掉。 */
@Singleton
class TelemetryRepository @Inject constructor(
    private val api: WordPressApi,
    private val identity: DeviceIdentity,
) {
    /**
     * SupervisorJob keeps one failed send from cancelling this shared scope and later reports.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun report(event: String) {
        scope.launch {
            // runCatching drops any failure, including one from deviceId(), so nothing reaches the
            // caller.
            runCatching { api.jmStatsEvent(JmStatsEvent(identity.deviceId(), event)) }
        }
    }
}
