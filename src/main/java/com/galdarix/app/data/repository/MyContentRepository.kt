/*
 * Loads the signed-in user's posts and comments on the IO dispatcher, taking a token from
 * AuthRepository and passing it to WordPressApi; both methods follow the same pattern.
 */
package com.galdarix.app.data.repository

import com.galdarix.app.data.remote.JmMyComment
import com.galdarix.app.data.remote.JmPost
import com.galdarix.app.data.remote.WordPressApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the signed-in user's own authored content. Both calls need a valid
 * access token.
 */
@Singleton
class MyContentRepository @Inject constructor(
    private val api: WordPressApi,
    private val auth: AuthRepository,
) {

    suspend fun getMyPosts(): List<JmPost> = withContext(Dispatchers.IO) {
        // With no token the API is never called, so callers get the same empty list as for a user
        // with no content.
        val token = auth.token() ?: return@withContext emptyList()
        // Any exception from the request becomes an empty list rather than reaching the caller.
        runCatching { api.jmMyPosts(token) }.getOrDefault(emptyList())
    }

    suspend fun getMyComments(): List<JmMyComment> = withContext(Dispatchers.IO) {
        val token = auth.token() ?: return@withContext emptyList()
        // Same token and error handling as getMyPosts.
        runCatching { api.jmMyComments(token) }.getOrDefault(emptyList())
    }
}
