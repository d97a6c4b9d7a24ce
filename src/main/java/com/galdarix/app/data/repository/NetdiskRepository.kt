/*
 * Stores saved netdisk links and jump history through local DAOs and reports jumps and downloads
 * to a remote API. Local reads turn entities into domain models through the private converters at
 * the end. Recording a jump writes history first, then calls the API with a device id, then
 * reports a core download for a channel inferred from the link URL. Remote failures become null or
 * are ignored, while plain DAO calls can still throw to the caller.
 */
package com.galdarix.app.data.repository

import com.galdarix.app.data.local.JumpHistoryDao
import com.galdarix.app.data.local.JumpHistoryEntity
import com.galdarix.app.data.local.NetdiskLinkDao
import com.galdarix.app.data.local.SavedNetdiskLinkEntity
import com.galdarix.app.data.remote.JmJumpLink
import com.galdarix.app.data.remote.JmJumpRequest
import com.galdarix.app.data.remote.WordPressApi
import com.galdarix.app.domain.model.JumpHistory
import com.galdarix.app.domain.model.SavedNetdiskLink
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NetdiskRepository @Inject constructor(
    private val linkDao: NetdiskLinkDao,
    private val historyDao: JumpHistoryDao,
    private val api: WordPressApi,
    private val identity: DeviceIdentity
) {
    suspend fun getSavedLinks(): List<SavedNetdiskLink> =
        linkDao.getAll().map { it.toDomain() }

    suspend fun saveLink(link: SavedNetdiskLink) {
        linkDao.upsert(link.toEntity())
    }

    suspend fun markInvalid(id: String, replacedBy: String? = null) {
        linkDao.markInvalid(id, replacedBy)
    }

    suspend fun deleteLink(id: String) {
        linkDao.delete(id)
    }

    suspend fun getHistory(): List<JumpHistory> =
        historyDao.getAll().map { it.toDomain() }

    // 跳转：先记录本地历史，再上报后端，返回后端累计次数（失败返回 null）。
    suspend fun recordJump(history: JumpHistory): Long? {
        // The insert runs before any network call, so history is kept even when reporting fails;
        // if it throws, nothing is reported.
        historyDao.insert(history.toEntity())
        // If the identity lookup throws, an empty device id is sent instead of failing.
        val deviceId = runCatching { identity.deviceId() }.getOrDefault("")
        val jumped = runCatching {
            // A non-numeric post id skips the API and yields null; the parse also normalizes the
            // id, so "007" is sent as "7".
            history.sourcePostId.toLongOrNull()?.let { postIdLong ->
                api.jmRecordJump(
                    postIdLong.toString(),
                    JmJumpRequest(token = "", deviceId = deviceId, panType = panTypeOf(history.linkUrl))
                ).jumpCount
            }
        }.getOrNull()
        // This runs even when the jump report failed or was skipped, and it does its own id and
        // channel checks.
        reportCoreDownload(history.sourcePostId, history.linkUrl)
        return jumped
    }

    suspend fun recordJumpLocal(history: JumpHistory) {
        // Errors from insert or trim are swallowed here, and the core download is still reported
        // afterwards.
        runCatching {
            historyDao.insert(history.toEntity())
            // The history is trimmed with 200 after every local insert.
            historyDao.trim(200)
        }
        reportCoreDownload(history.sourcePostId, history.linkUrl)
    }

    // 静默重取链接（失败返回 null）。
    suspend fun requestLinks(postId: String, token: String): List<JmJumpLink>? {
        val deviceId = runCatching { identity.deviceId() }.getOrDefault("")
        return runCatching {
            // This uses the same endpoint as recordJump, but with the caller's token and no
            // panType, and returns only the links.
            api.jmRecordJump(postId, JmJumpRequest(token = token, deviceId = deviceId)).links
        }.getOrNull()
    }

    // 按网盘渠道上报核心下载；无法识别渠道或文章 ID 时跳过，失败静默忽略。
    suspend fun reportCoreDownload(postId: String, url: String) {
        val panType = panTypeOf(url) ?: return
        val pid = postId.toLongOrNull() ?: return
        runCatching {
            api.coreDownloadTrack(postId = pid, panType = panType)
        }
    }

    // 按链接域名推断网盘渠道，无法识别时返回 null。
    private fun panTypeOf(url: String): String? = when {
        url.contains("pan.baidu.com") -> "baidu"
        url.contains("aliyundrive.com") || url.contains("alipan.com") -> "aliyun"
        url.contains("pan.quark.cn") -> "quark"
        url.contains("123pan.com") || url.contains("123684.com") -> "123"
        url.contains("lanzou") -> "lanzou"
        url.contains("weiyun.com") -> "weiyun"
        url.contains("cloud.189.cn") -> "tianyi"
        url.contains("pan.xunlei.com") -> "xunlei"
        url.contains("ctyunpan.com") || url.contains("ctfile.com") || url.contains("ctdir.com") -> "ct"
        url.contains("drive.uc.cn") -> "uc"
        url.contains("caiyun.com") -> "yidong"
        url.contains("jianguoyun.com") -> "jianguo"
        url.contains("wenshushu.cn") -> "wenshushu"
        url.contains("1drv.ms") || url.contains("onedrive.live.com") -> "onedrive"
        else -> null
    }

    /**
     * Arguments are positional, so their order must match the constructor parameters exactly, or
     * fields of equal type get swapped silently.
     */
    private fun SavedNetdiskLinkEntity.toDomain() = SavedNetdiskLink(
        id, sourcePostId, provider, url, extractCode, bookTitle, author,
        statusOrdinal, invalid, replacedBy, savedAt, lastCheckedAt
    )

    private fun SavedNetdiskLink.toEntity() = SavedNetdiskLinkEntity(
        id, sourcePostId, provider, url, extractCode, bookTitle, author,
        statusOrdinal, invalid, replacedBy, savedAt, lastCheckedAt
    )

    private fun JumpHistoryEntity.toDomain() =
        JumpHistory(id, sourcePostId, bookTitle, provider, linkUrl, jumpedAt)

    private fun JumpHistory.toEntity() =
        JumpHistoryEntity(id, sourcePostId, bookTitle, provider, linkUrl, jumpedAt)
}
