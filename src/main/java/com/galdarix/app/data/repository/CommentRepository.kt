/*
 * Loads and submits comments for a post, merging server comments with locally stored pending ones.
 * getComments tries jmComments first and falls back to the paged getComments call when that throws
 * or returns nothing. It then deletes local entries whose trimmed text matches a server comment,
 * and returns the remaining local entries as PENDING plus the server comments as APPROVED, newest
 * first. postComment needs a token and a numeric ID, submits the comment, then stores it locally
 * so getComments shows it until the server returns the same text.
 */
package com.galdarix.app.data.repository

import com.galdarix.app.data.local.LocalCommentDao
import com.galdarix.app.data.local.LocalCommentEntity
import com.galdarix.app.data.remote.JmCommentRequest
import com.galdarix.app.data.remote.WordPressApi
import com.galdarix.app.domain.model.Comment
import com.galdarix.app.domain.model.CommentStatus
import com.galdarix.app.util.HtmlUtil
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class CommentRepository @Inject constructor(
    private val api: WordPressApi,
    private val localDao: LocalCommentDao,
    private val auth: AuthRepository,
) {
    /**
     * 拉取评论：优先 galdarix/v1 评论，失败或为空时回退 WP 原生评论，
     * 并移除本地待审中已出现在服务端的条目。
     */
    suspend fun getComments(postId: String, page: Int): List<Comment> = withContext(Dispatchers.IO) {
        // 1) 优先 galdarix/v1
        val jmComments = runCatching {
            // The page argument is not passed here, so this source returns the same list for every
            // page. Any exception or an empty list sends control to the fallback.
            api.jmComments(postId)
                .map {
                    Comment(
                        id = it.id.toString(),
                        postId = postId,
                        authorName = it.authorName ?: "匿名读者",
                        content = HtmlUtil.stripHtml(it.content),
                        createdAt = parseDate(it.date),
                        status = CommentStatus.APPROVED,
                    )
                }
        }
            .getOrNull()
            ?.takeIf { it.isNotEmpty() }

        // 2) 回退 WP 原生
        val remote = jmComments
            ?: runCatching {
                // A failure here becomes an empty list, so local pending comments are still
                // returned when both remote calls fail.
                api.getComments(postId, page)
                    .map {
                        Comment(
                            id = it.id.toString(),
                            postId = postId,
                            authorName = it.authorName ?: "匿名读者",
                            content = HtmlUtil.stripHtml(it.content?.rendered),
                            createdAt = parseDate(it.date),
                            status = CommentStatus.APPROVED,
                        )
                    }
            }
                .getOrElse { emptyList() }

        // 服务端已包含的评论内容，用于清理本地重复项
        val remoteKeys = remote.map { it.content.trim() }.toSet()

        // 删除已出现在服务端的本地草稿
        val localEntities = localDao.getForPost(postId)
        // Matching uses trimmed text only, so a local entry is removed when any server comment has
        // identical content, whatever its author. A failed delete is ignored.
        localEntities.forEach { e ->
            if (e.content.trim() in remoteKeys) {
                runCatching { localDao.deleteByContent(postId, e.content) }
            }
        }

        // This filters the list read before the deletes, so the same match test must be repeated
        // here to drop entries already shown by the server.
        val local = localEntities
            .filter { it.content.trim() !in remoteKeys }
            .map {
                Comment(
                    id = it.id,
                    postId = it.postId,
                    authorName = it.authorName,
                    content = it.content,
                    createdAt = it.createdAt,
                    status = CommentStatus.PENDING,
                )
            }

        (local + remote).sortedByDescending { it.createdAt }
    }

    /**
     * 通过 galdarix/v1 提交评论（需登录携带 token），并写入本地待审记录。
     * postId 必须是数字 ID。
     */
    suspend fun postComment(
        postId: String,
        content: String,
        authorName: String = "我",
    ): Comment = withContext(Dispatchers.IO) {
        // The token is checked before the ID, so a logged-out user gets the login message even
        // when the ID is not numeric.
        val token = auth.token()
            ?: throw IllegalStateException("请先登录后再评论")

        val numericId = postId.toLongOrNull()
            ?: throw IllegalStateException("无效的内容 ID，无法评论")

        // 提交评论
        try {
            // The local record below is written only if this call returns without throwing.
            api.jmCreateComment(JmCommentRequest(numericId, content), token)
        } catch (e: Exception) {
            // token 失效时走统一处理，并提示重新登录
            if (auth.handleAuthFailure(e)) {
                // When handleAuthFailure returns true, the failure becomes the re-login message.
                // Otherwise the exception's message is kept unless it is null or blank.
                throw IllegalStateException("登录已过期，请重新登录后再评论")
            }
            throw IllegalStateException(e.message?.ifBlank { null } ?: "评论提交失败，请稍后重试")
        }

        // 写入本地待审记录
        val entity = LocalCommentEntity(
            id = "local-${System.currentTimeMillis()}",
            postId = postId,
            authorName = authorName,
            content = content,
        )
        // createdAt is not set here and comes from the entity's own value, which is also used for
        // the returned Comment.
        localDao.insert(entity)
        Comment(
            id = entity.id,
            postId = postId,
            authorName = authorName,
            content = content,
            createdAt = entity.createdAt,
            status = CommentStatus.PENDING,
        )
    }

    private fun parseDate(s: String?): Long {
        // Null, blank or unparsable dates become 0, which places those comments last in the
        // descending sort.
        if (s.isNullOrBlank()) return 0L
        return runCatching {
            // The text is read as UTC. parse(String) does not need to consume the whole string, so
            // a suffix after the seconds does not cause a failure.
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
                .parse(s)?.time
        }.getOrNull() ?: 0L
    }
}
