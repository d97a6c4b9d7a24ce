/*
 * Manages the signed-in session for an account API reached through WordPressApi. It covers login,
 * registration, verification codes, password reset, nickname, daily check-in and avatar upload.
 * The returned token is stored after passing through TokenCipher, along with the display name and
 * avatar, in a preferences DataStore. authState streams that store, while token() reads a single
 * snapshot that the authenticated calls pass to the API. Successful login or registration, and
 * clearLocalAuth, also wipe the bookmark and local-comment tables. Most methods return Result with
 * a message from readableMessage, and 401/403 responses clear the local session.
 */
package com.galdarix.app.data.repository

import android.content.Context

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import com.galdarix.app.data.local.BookmarkDao
import com.galdarix.app.data.local.LocalCommentDao
import com.galdarix.app.data.remote.JmCheckinResult
import com.galdarix.app.data.remote.JmCheckinStatus
import com.galdarix.app.data.remote.JmLoginRequest
import com.galdarix.app.data.remote.JmProfileRequest
import com.galdarix.app.data.remote.JmRegisterRequest
import com.galdarix.app.data.remote.JmResetPasswordRequest
import com.galdarix.app.data.remote.JmSendCodeRequest
import com.galdarix.app.data.remote.JmSendCodeResult
import com.galdarix.app.data.remote.JmUser
import com.galdarix.app.data.remote.WordPressApi
import com.galdarix.app.util.TokenCipher

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.HttpException

/**
 * One DataStore file named galdarix_auth holds all three keys below; TOKEN holds the value
 * produced by TokenCipher.encrypt, not the raw token.
 */
private val Context.authDataStore by preferencesDataStore(name = "galdarix_auth")
private val TOKEN = stringPreferencesKey("token")
private val DISPLAY_NAME = stringPreferencesKey("display_name")
private val AVATAR = stringPreferencesKey("avatar")

// Prefers the server's "message" field for HTTP errors, otherwise the exception message or the fallback.
private fun readableMessage(e: Throwable, fallback: String): String = with(e) { when (this) {
    is HttpException -> {
        val code = code()
        // Reading the error body is wrapped so that an I/O failure falls back to the generic text
        // instead of escaping from the error handler.
        val body = runCatching { response()?.errorBody()?.string() }.getOrNull()
        val serverMessage = body?.let {
            // A non-JSON body makes JSONObject throw and yields null, and optString gives "" for a
            // missing key, which takeIf drops. For example, {"message":""} with status 500 ends as
            // the generic text containing HTTP 500.
            runCatching { JSONObject(it) }.getOrNull()?.optString("message")
        }?.takeIf { it.isNotBlank() }
        serverMessage ?: "请求失败（HTTP $code），请稍后重试"
    }
    else -> message?.takeIf { it.isNotBlank() } ?: fallback
} }

@Singleton
class AuthRepository @Inject constructor(
    private val api: WordPressApi,
    private val bookmarkDao: BookmarkDao,
    private val localCommentDao: LocalCommentDao,
    @ApplicationContext private val context: Context,
) {
    /**
     * Re-emits on every DataStore write and decrypts the token on each emission, so observers see
     * login, profile edits and clearing as they happen.
     */
    val authState: Flow<AuthState> = context.authDataStore.data.map { prefs ->
        AuthState(
            prefs[TOKEN]?.let { TokenCipher.decrypt(it) },
            prefs[DISPLAY_NAME],
            prefs[AVATAR],
        )
    }

    /**
     * Takes the current snapshot with first() rather than subscribing; null means no token is
     * stored.
     */
    suspend fun token(): String? =
        context.authDataStore.data.first()[TOKEN]?.let { TokenCipher.decrypt(it) }

    suspend fun login(username: String, password: String): Result<JmUser> {
        return try {
            val res = api.jmLogin(JmLoginRequest(username.trim(), password))
            // A blank token counts as missing, and the bare return exits login with a failure
            // before anything is persisted or cleared.
            val usedToken = res.token?.takeIf { it.isNotBlank() }
                ?: return Result.failure(Exception("服务端未返回 token，请检查插件是否已启用"))
            // If the server omits the user, a placeholder with id 0 and the trimmed username as
            // both names is used.
            val user = res.user ?: JmUser(0, username.trim(), username.trim(), null)
            persistAuth(usedToken, user, username.trim())
            // Caches are cleared only after the new credentials are saved.
            bookmarkDao.clearAll()
            localCommentDao.clearAll()
            Result.success(user)
        } catch (e: Exception) {
            Result.failure(Exception(readableMessage(e, "登录失败，请稍后重试")))
        }
    }

    suspend fun register(username: String, password: String, email: String?, code: String, displayName: String?): Result<JmUser> {
        return try {
            val res = api.jmRegister(
                JmRegisterRequest(
                    username = username.trim(),
                    password = password,
                    email = email?.trim()?.ifBlank { null },
                    code = code.trim(),
                    displayName = displayName?.trim()?.ifBlank { null },
                )
            )
            val usedToken = res.token?.takeIf { it.isNotBlank() }
                ?: return Result.failure(Exception("注册成功但未返回 token，请直接登录"))
            val user = res.user ?: JmUser(0, username.trim(), username.trim(), null)
            persistAuth(usedToken, user, username.trim())
            bookmarkDao.clearAll()
            localCommentDao.clearAll()
            Result.success(user)
        } catch (e: Exception) {
            Result.failure(Exception(readableMessage(e, "注册失败，请稍后重试")))
        }
    }

    /** 发送注册验证码；成功时带回服务端给的重发等待（resendAfter）。 */
    suspend fun sendCode(email: String): Result<JmSendCodeResult> {
        return try {
            val res = api.jmSendCode(JmSendCodeRequest(email.trim()))
            // An HTTP success with sent == false is still reported as a failure.
            if (res.sent) Result.success(res) else Result.failure(Exception("验证码发送失败，请稍后重试"))
        } catch (e: Exception) {
            Result.failure(Exception(readableMessage(e, "验证码发送失败，请稍后重试")))
        }
    }

    /** 申请重置密码验证码。 */
    suspend fun sendResetCode(email: String): Result<Unit> {
        return try {
            val res = api.jmSendResetCode(JmSendCodeRequest(email.trim()))
            if (res.sent) Result.success(Unit) else Result.failure(Exception("验证码发送失败，请稍后重试"))
        } catch (e: Exception) {
            Result.failure(Exception(readableMessage(e, "验证码发送失败，请稍后重试")))
        }
    }

    /** 用邮箱验证码重置密码。 */
    suspend fun resetPassword(email: String, code: String, newPassword: String): Result<Unit> {
        return try {
            // The response is ignored, so any call that does not throw counts as success.
            api.jmResetPassword(
                JmResetPasswordRequest(
                    email = email.trim(),
                    code = code.trim(),
                    password = newPassword,
                )
            )
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(Exception(readableMessage(e, "重置密码失败，请稍后重试")))
        }
    }

    /** 修改昵称。 */
    suspend fun updateProfile(displayName: String): Result<JmUser> {
        return try {
            val token = token() ?: return Result.failure(Exception("未登录"))
            val user = api.jmUpdateProfile(JmProfileRequest(displayName.trim()), token)
            context.authDataStore.edit {
                // Prefers the name echoed by the server and falls back to the trimmed input when
                // it is null.
                it[DISPLAY_NAME] = user.displayName ?: displayName.trim()
            }
            Result.success(user)
        } catch (e: Exception) {
            Result.failure(Exception(readableMessage(e, "昵称修改失败")))
        }
    }

    /** 今日积分查询；未登录或失败返回 null。 */
    suspend fun checkinStatus(): JmCheckinStatus? = try {
        // The bare return yields null when logged out; every exception, including 401, also
        // becomes null and does not clear the session.
        val t = token() ?: return null
        api.jmCheckinStatus(t)
    } catch (e: Exception) { null }

    /** 每日积分领取；未登录或失败返回 null。 */
    suspend fun checkin(): JmCheckinResult? = try {
        val t = token() ?: return null
        api.jmCheckin(t)
    } catch (e: Exception) { null }

    /** 上传头像（JPEG 字节）；成功返回 URL 并写入缓存。 */
    suspend fun uploadAvatar(bytes: ByteArray): Result<String> {
        return try {
            val token = token() ?: return Result.failure(Exception("未登录"))
            val body = bytes.toRequestBody("image/jpeg".toMediaType())
            // Sent as form field "file" named avatar.jpg; the media type is always image/jpeg.
            val part = MultipartBody.Part.createFormData("file", "avatar.jpg", body)
            val res = api.jmUploadAvatar(part, token)
            // A response without a URL fails and leaves the cached avatar unchanged.
            val url = res.avatarUrl ?: return Result.failure(Exception("上传失败"))
            context.authDataStore.edit { it[AVATAR] = url }
            Result.success(url)
        } catch (e: Exception) {
            Result.failure(Exception(readableMessage(e, "头像上传失败")))
        }
    }

    suspend fun logout() {
        try {
            // The server logout is best-effort; any Throwable is swallowed so the local clear
            // below always runs.
            token()?.let { api.jmLogout(it) }
        } catch (_: Throwable) { }
        clearLocalAuth()
    }

    /** 校验当前本地 token；401/403 才清登录，网络错误保留状态。 */
    suspend fun validateSession(): Boolean {
        val t = token() ?: return false
        return try {
            api.jmMe(t)
            true
        } catch (e: HttpException) {
            // Only 401 and 403 sign the user out; for example, a 500 or a timeout returns true and
            // keeps the stored session.
            if (e.code() == 401 || e.code() == 403) {
                clearLocalAuth()
                false
            } else {
                true
            }
        } catch (_: Exception) {
            true
        }
    }

    /** 清除本地登录态与私有缓存（书架/本地评论），用于鉴权失效或退出。 */
    suspend fun clearLocalAuth() {
        // Removes every key in the auth store, not just the token.
        context.authDataStore.edit { it.clear() }
        bookmarkDao.clearAll()
        localCommentDao.clearAll()
    }

    /** 鉴权失败统一口径：401/403 时清本地登录态与私有缓存。返回是否已清。 */
    suspend fun handleAuthFailure(e: Throwable): Boolean {
        // Returns true only when it actually cleared, letting callers tell an auth failure from
        // other errors.
        return if (e is HttpException && (e.code() == 401 || e.code() == 403)) {
            clearLocalAuth()
            true
        } else {
            false
        }
    }

    private suspend fun persistAuth(token: String, user: JmUser, fallbackName: String) {
        val encToken = TokenCipher.encrypt(token)
        context.authDataStore.edit { prefs ->
            if (encToken != null) prefs[TOKEN] = encToken else prefs.remove(TOKEN)
            // Falls back through displayName, then name, then the trimmed username. For example,
            // displayName null with name "abc" stores "abc".
            prefs[DISPLAY_NAME] = user.displayName ?: user.name ?: fallbackName
            // A null or blank avatar leaves any existing stored avatar untouched.
            user.avatar?.takeIf { it.isNotBlank() }?.let { prefs[AVATAR] = it }
        }
    }
}
