package com.galdarix.app.data.repository

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import org.json.JSONObject
import retrofit2.HttpException

private val Context.authDataStore by preferencesDataStore(name = "galdarix_auth")
private val TOKEN = stringPreferencesKey("token")
private val DISPLAY_NAME = stringPreferencesKey("display_name")
private val AVATAR = stringPreferencesKey("avatar")

// Prefers the server's "message" field for HTTP errors, otherwise the exception message or the fallback.
private fun Throwable.readableMessage(fallback: String): String = when (this) {
    is HttpException -> {
        val code = code()
        // Reading the error body can throw; a failed read falls through to the generic HTTP
        // message.
        val body = runCatching { response()?.errorBody()?.string() }.getOrNull()
        val serverMessage = body?.let {
            // A non-JSON body yields null, and optString returns an empty string for a missing
            // key, so both reach the blank check.
            runCatching { JSONObject(it) }.getOrNull()?.optString("message")
        }?.takeIf { it.isNotBlank() }
        serverMessage ?: "请求失败（HTTP $code），请稍后重试"
    }
    else -> message?.takeIf { it.isNotBlank() } ?: fallback
}
