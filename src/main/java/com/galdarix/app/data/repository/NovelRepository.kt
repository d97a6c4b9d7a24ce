/*
 * Fetches novels, home feed data, keywords, rankings and user actions from the remote API, and
 * keeps a local post cache and a preferences cache as offline fallbacks. Most public methods
 * switch to Dispatchers.IO, wrap their calls in runCatching and turn failures into null or an
 * empty list. getNovelList and search are exceptions: they let fetchNovels errors reach the
 * caller. fetchNovels is the shared listing path for the home loaders, SearchNovels and
 * getNovelList. The home, list, search and detail paths upsert what they load into cacheDao, so
 * getCachedHomeFeed and getNovelDetail can rebuild from it later.
 */
package com.galdarix.app.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.galdarix.app.data.local.PostCacheDao
import com.galdarix.app.data.remote.DtoMapper
import com.galdarix.app.data.remote.JmCategory
import com.galdarix.app.data.remote.JmCreatePostRequest
import com.galdarix.app.data.remote.JmCreatePostResult
import com.galdarix.app.data.remote.JmNetdiskReportRequest
import com.galdarix.app.data.remote.JmNetdiskReportResult
import com.galdarix.app.data.remote.JmPointsRankingResult
import com.galdarix.app.data.remote.JmTag
import com.galdarix.app.data.remote.WordPressApi
import com.galdarix.app.domain.model.CachedHomeFeed
import com.galdarix.app.domain.model.HomeFeed
import com.galdarix.app.domain.model.HotKeyword
import com.galdarix.app.domain.model.LikeToggle
import com.galdarix.app.domain.model.Novel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

// Preferences store that caches the hot search keywords.
internal val Context.hotCacheStore: DataStore<Preferences> by preferencesDataStore(name = "galdarix_search_cache")

/**
 * Holds the hot keywords as a JSON array. HotKeywordsCacheWriter writes it and cachedHotKeywords
 * reads it, so both must agree on the HotKeyword shape.
 */
internal val KEY_HOT_KEYWORDS = stringPreferencesKey("hot_keywords_json")

/**
 * Hilt scopes this as a singleton, so every caller shares the same category label map and injected
 * clients.
 */
@Singleton
class NovelRepository @Inject constructor(
    private val api: WordPressApi,
    internal val cacheDao: PostCacheDao,
    private val auth: AuthRepository,
    @ApplicationContext private val appContext: Context
) {
    // category 映射（分类 slug → 显示名）
    private val categoryLabels = mapOf(
        "yqxs" to "言情小说",
        "dmxs" to "耽美小说",
        "wxxh" to "武侠玄幻"
    )

    // Prefers the single aggregated jmHome call for 30 posts. If that call throws or returns no
    // posts, the whole feed comes from HomeFeedLegacyBuilder instead, and the aggregate's pack and
    // editor picks are ignored.
    suspend fun getHomeFeed(): HomeFeed = withContext(Dispatchers.IO) {
        val agg = runCatching { api.jmHome(30) }.getOrNull()
        val posts = agg?.posts
        if (agg == null || posts.isNullOrEmpty()) return@withContext HomeFeedLegacyBuilder.build(this@NovelRepository)
        // Banners come from the aggregate's pack when it has items. Otherwise a separate request
        // for eight "mrgx"-tagged items is tried, and a failure there leaves the feed without
        // banners.
        val bannerNovels =
            if (!agg.pack.isNullOrEmpty()) {
                agg.pack.map { DtoMapper.jmToNovel(it) }
            } else {
                runCatching { fetchNovels(1, 8, "mrgx") }.getOrDefault(emptyList())
            }
        assembleHomeFeed(
            allNovels = posts.map { DtoMapper.jmToNovel(it) },
            editorPicks = agg.editorPicks.orEmpty().map { DtoMapper.jmToNovel(it) },
            bannerNovels = bannerNovels
        )
    }

    /** 旧版首页多源聚合（jmHome 无数据时兜底）。 */
    private suspend fun getHomeFeedLegacy(): HomeFeed = withContext(Dispatchers.IO) {
        coroutineScope {
            val recommended = async { runCatching { fetchNovels(page = 1, perPage = 10, category = null) }.getOrDefault(emptyList()) }
            val picks = async { runCatching { fetchNovels(page = 1, perPage = 12, category = null, tag = "精选") }.getOrDefault(emptyList()) }
            val banners = async { runCatching { fetchNovels(page = 1, perPage = 6) }.getOrDefault(emptyList()) }
            val rec = recommended.await()
            val picksList = picks.await()
            val bans =
                banners.await()
                    .filter { it.contentType == "pack" }
                    .ifEmpty { runCatching { fetchNovels(1, 8, "mrgx") }.getOrDefault(emptyList()) }
            assembleHomeFeed(allNovels = (rec + picksList + bans).distinctBy { it.id }, editorPicks = picksList, bannerNovels = bans)
        }
    }

    // Shared last step of both home paths. It first upserts the novels and banners into the cache,
    // deduplicated by id, so getCachedHomeFeed can later split them apart again by contentType; a
    // DAO error here reaches the caller.
    internal suspend fun assembleHomeFeed(
        allNovels: List<Novel>,
        editorPicks: List<Novel>,
        bannerNovels: List<Novel>
    ): HomeFeed {
        // 写入本地缓存
        cacheDao.upsertAll(
            (allNovels + bannerNovels).distinctBy { it.id }.map { DtoMapper.toCache(it) }
        )

        // Recommended falls back to the first ten novels when there are no editor picks; for
        // example, no picks and 25 novels gives novels 1 to 10. When picks exist, all of them are
        // used untrimmed.
        val top = if (editorPicks.isEmpty()) allNovels.take(10) else editorPicks

        // Groups only the first 30 novels by category slug. A blank slug becomes "unknown", slugs
        // found in categoryLabels are replaced by their display name, and all other slugs are kept
        // as they are.
        val categories = allNovels
            .take(30)
            .groupBy { it.category.ifBlank { "unknown" } }
            .mapKeys { categoryLabels[it.key] ?: it.key }
            .filter { it.value.isNotEmpty() }

        return HomeFeed(
            recommended = top,
            editorPicks = editorPicks,
            categories = categories,
            banners = bannerNovels
        )
    }

    // Rebuilds a home feed offline from every cached post. It returns null when the cache is
    // empty, cannot be read, or holds only "pack" items.
    suspend fun getCachedHomeFeed(): CachedHomeFeed? = withContext(Dispatchers.IO) {
        val cached = runCatching { cacheDao.getAll() }.getOrDefault(emptyList())
        if (cached.isEmpty()) return@withContext null
        val allNovels = cached.map { DtoMapper.toDomain(it) }
        // Splits the cached rows by contentType: up to eight "pack" rows become banners and up to
        // 30 others form the main list. Rows with a null contentType count as main.
        val banners = allNovels.filter { it.contentType == "pack" }.take(8)
        val main = allNovels.filter { it.contentType != "pack" }.take(30)
        if (main.isEmpty()) return@withContext null
        // Puts novels with a non-blank cover first, then the rest, and keeps the first ten
        // distinct ids. For example, 4 covered and 20 uncovered novels give the 4 covered ones
        // plus the first 6 uncovered.
        val editorPicks = (main.filter { it.coverUrl?.isNotBlank() == true } + main)
            .distinctBy { it.id }
            .take(10)
        // Editor picks are left empty and the cover-first list stands in as recommended.
        // Categories group the same main list, using the same slug-to-label mapping as
        // assembleHomeFeed.
        val feed = HomeFeed(
            recommended = editorPicks,
            editorPicks = emptyList(),
            categories = main.groupBy { it.category.ifBlank { "unknown" } }
                .mapKeys { categoryLabels[it.key] ?: it.key }
                .filter { it.value.isNotEmpty() },
            banners = banners
        )
        // The timestamp comes from the first row getAll returned, falling back to 0 if no value is
        // found.
        CachedHomeFeed(feed, cached.firstOrNull()?.cachedAt ?: 0L)
    }

    // Loads a 20-item page, drops items whose category is "mrgx" and caches the rest; fetchNovels
    // errors are not caught. For example, 20 fetched items with 2 "mrgx" ones returns 18, so pages
    // can be shorter than 20.
    suspend fun getNovelList(page: Int, category: String? = null, tag: String? = null): List<Novel> =
        withContext(Dispatchers.IO) {
            val novels = fetchNovels(page, perPage = 20, category = category, tag = tag)
                .filter { it.category != "mrgx" }
            cacheDao.upsertAll(novels.map { DtoMapper.toCache(it) })
            novels
        }

    suspend fun reportNetdiskLink(
        postId: Long,
        provider: String,
        linkIndex: Int,
        extractCode: String,
        linkToken: String,
        reason: String,
        note: String
    ): JmNetdiskReportResult? = withContext(Dispatchers.IO) {
        // Sends the report with the current token even when there is none; any request failure
        // yields null instead of an error.
        runCatching {
            api.jmReportNetdisk(
                JmNetdiskReportRequest(
                    postId,
                    provider,
                    linkIndex,
                    extractCode,
                    linkToken,
                    reason,
                    note
                ),
                auth.token()
            )
        }.getOrNull()
    }

    // Any failure gives an empty tag list.
    suspend fun getTags(): List<JmTag> = withContext(Dispatchers.IO) {
        runCatching { api.jmTags() }.getOrDefault(emptyList())
    }

    // Tries the rich jmPost endpoint first, then the plain getPost endpoint. A getPost result is
    // patched from the cached copy, which supplies tags, postcardIds and contentType only where
    // the fresh novel has none.
    suspend fun getNovelDetail(id: String): Novel? = withContext(Dispatchers.IO) {
        val token = auth.token()
        val detail =
            runCatching { DtoMapper.jmToNovel(api.jmPost(id, token)) }.getOrNull()
                ?: runCatching { DtoMapper.toNovel(api.getPost(id)) }.getOrNull()?.let { novel ->
                    val cached = cacheDao.getById(id)?.let { DtoMapper.toDomain(it) }
                    if (cached != null) {
                        novel.copy(
                            tags = novel.tags.ifEmpty { cached.tags },
                            postcardIds = novel.postcardIds.ifEmpty { cached.postcardIds },
                            contentType = novel.contentType ?: cached.contentType
                        )
                    } else {
                        novel
                    }
                }
        // If both requests fail, the cached copy is returned as it is, or null when nothing is
        // cached.
        detail ?: return@withContext cacheDao.getById(id)?.let { DtoMapper.toDomain(it) }
        // A successful detail overwrites the cached row; a failed cache write is ignored, so the
        // detail is still returned.
        runCatching { cacheDao.upsert(DtoMapper.toCache(detail)) }
        detail
    }

    suspend fun search(query: String, page: Int): List<Novel> = withContext(Dispatchers.IO) {
        SearchNovels.run(this@NovelRepository, query, page)
    }

    // Fresh keywords are saved and returned as the API sent them. Only when the request fails or
    // returns nothing does the cached list, cut to limit, stand in.
    suspend fun getHotKeywords(limit: Int = 12): List<HotKeyword> = withContext(Dispatchers.IO) {
        val fresh = runCatching { api.jmHotSearch(limit).map { HotKeyword(it.keyword, it.count) } }.getOrNull()
        if (fresh.isNullOrEmpty()) {
            cachedHotKeywords(limit)
        } else {
            saveHotKeywordsCache(fresh)
            fresh
        }
    }

    // Reads the current DataStore snapshot once. A missing key, unparsable JSON or any read error
    // gives an empty list.
    suspend fun cachedHotKeywords(limit: Int = 12): List<HotKeyword> = withContext(Dispatchers.IO) {
        runCatching {
            val raw = appContext.hotCacheStore.data.first()[KEY_HOT_KEYWORDS] ?: return@runCatching emptyList()
            Gson().fromJson(raw, Array<HotKeyword>::class.java)?.toList()?.take(limit) ?: emptyList()
        }.getOrDefault(emptyList())
    }

    // Replaces the stored list with these keywords; write errors are swallowed, so a failed save
    // never hides fresh results.
    private suspend fun saveHotKeywordsCache(keywords: List<HotKeyword>) {
        runCatching {
            appContext.hotCacheStore.edit { HotKeywordsCacheWriter.write(it, keywords) }
        }
    }

    // These picks are not cached here; any failure gives an empty list.
    suspend fun getEditorPicks(): List<Novel> = withContext(Dispatchers.IO) {
        runCatching { api.jmEditorPicks().map { DtoMapper.jmToNovel(it) } }.getOrDefault(emptyList())
    }

    // Any failure, including a mapping error, gives an empty list.
    suspend fun getRankings(type: String, period: String, page: Int): List<Novel> = withContext(Dispatchers.IO) {
        runCatching { api.jmRankings(type, period, page).map { DtoMapper.jmToNovel(it) } }.getOrDefault(emptyList())
    }

    // Without a token it returns null before making any request; a request failure is also null.
    suspend fun getPointsRanking(): JmPointsRankingResult? = withContext(Dispatchers.IO) {
        val token = auth.token() ?: return@withContext null
        runCatching { api.jmPointsRanking(token) }.getOrNull()
    }

    // Any failure gives an empty category list.
    suspend fun getCategories(): List<JmCategory> = withContext(Dispatchers.IO) {
        runCatching { api.jmCategories() }.getOrDefault(emptyList())
    }

    // Needs a token; without one, or on any failure, it returns null and the caller cannot tell
    // these cases apart.
    suspend fun toggleLike(postId: String): LikeToggle? = withContext(Dispatchers.IO) {
        val token = auth.token() ?: return@withContext null
        runCatching {
            api.jmToggleLike(postId, token).let { LikeToggle(it.liked, it.likeCount) }
        }.getOrNull()
    }

    // Needs a token; without one it returns null without making a request, and a request failure
    // is also null.
    suspend fun createPost(request: JmCreatePostRequest): JmCreatePostResult? = withContext(Dispatchers.IO) {
        val token = auth.token() ?: return@withContext null
        runCatching { api.jmCreatePost(request, token) }.getOrNull()
    }

    // Shared listing path with no dispatcher switch of its own, so callers decide the thread. It
    // tries jmPosts first with every filter. Which fallback follows depends on whether a category
    // and a search were given, and no fallback passes tag.
    internal suspend fun fetchNovels(
        page: Int,
        perPage: Int,
        category: String? = null,
        search: String? = null,
        tag: String? = null
    ): List<Novel> {
        val token = auth.token()
        // 优先走 jmPosts；失败或为空时再按分类/搜索条件回退
        val rich = try {
            api.jmPosts(page, perPage, search, category, tag = tag, token = token).map { DtoMapper.jmToNovel(it) }
        } catch (error: Exception) {
            // With a category and no search, a failed request is retried as page 1 of 50
            // unfiltered posts filtered locally by category, whatever page was asked. If none
            // match, the original error is rethrown.
            if (!category.isNullOrBlank() && search.isNullOrBlank()) {
                val filtered = api.jmPosts(1, 50, null, null, token = token)
                    .map { DtoMapper.jmToNovel(it) }
                    .filter { it.category == category }
                if (filtered.isNotEmpty()) return filtered
                throw error
            }
            // With neither a category nor a search, a failure falls back to the WordPress getPosts
            // list, or to an empty list if that fails too. A failed search rethrows the original
            // error.
            if (category.isNullOrBlank() && search.isNullOrBlank()) {
                return runCatching {
                    api.getPosts(search = search, categories = category, page = page, perPage = perPage)
                        .map { DtoMapper.toNovel(it) }
                }.getOrDefault(emptyList())
            }
            throw error
        }
        // An empty rich result takes similar routes, but with no error to rethrow. A category with
        // no search tries the local filter and otherwise returns empty, a search returns empty,
        // and neither goes to getPosts.
        if (rich.isNotEmpty()) return rich
        if (!category.isNullOrBlank()) {
            if (search.isNullOrBlank()) {
                // Errors from this local-filter request are not caught here and reach the caller.
                val filtered = api.jmPosts(1, 50, null, null, token = token)
                    .map { DtoMapper.jmToNovel(it) }
                    .filter { it.category == category }
                if (filtered.isNotEmpty()) return filtered
            }
            return rich
        }
        if (!search.isNullOrBlank()) return rich
        // 无分类无搜索时尝试 WP 站补充
        return runCatching {
            api.getPosts(search = search, categories = category, page = page, perPage = perPage)
                .map { DtoMapper.toNovel(it) }
        }.getOrDefault(emptyList())
    }
}
