/*
 * Converts server post and comment DTOs in two shapes into domain Novel and Comment objects, maps
 * Novel to and from its cache entity, and turns a remote "more" tab configuration into a checked
 * MoreConfig. The post and comment paths share parseWpDate, which reads zone-less timestamps as
 * UTC while holding a lock on the shared formatter. The config path runs top-down. toMoreConfig
 * settles the host allow-list first and passes it into each group and entry conversion, where icon
 * URLs and web actions are checked against it. It then caps the total entry count across the
 * sorted groups.
 */
package com.galdarix.app.data.remote

import android.net.Uri
import com.galdarix.app.data.local.PostCacheEntity
import com.galdarix.app.domain.model.Comment
import com.galdarix.app.domain.model.CommentStatus
import com.galdarix.app.domain.model.MoreAction
import com.galdarix.app.domain.model.MoreBadge
import com.galdarix.app.domain.model.MoreBadgeType
import com.galdarix.app.domain.model.MoreConfig
import com.galdarix.app.domain.model.MoreEntry
import com.galdarix.app.domain.model.MoreGroup
import com.galdarix.app.domain.model.MoreIcon
import com.galdarix.app.domain.model.MoreTab
import com.galdarix.app.domain.model.NetdiskLink
import com.galdarix.app.domain.model.Novel
import com.galdarix.app.domain.model.NovelStatus
import com.galdarix.app.util.HtmlUtil
import com.galdarix.app.util.TitleParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** 服务端 DTO → 领域模型 的转换 + 数据库 entity 映射。 */
object DtoMapper {

    /**
     * The pattern carries no zone, so timestamps are interpreted as UTC. SimpleDateFormat is not
     * thread-safe, so parseWpDate holds its lock while parsing.
     */
    private val wpDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Builds a Novel from a WpPost. The HTML-stripped title, or a placeholder when blank, is split
     * by TitleParser into book title, author and status. Net-disk links and the cover fallback are
     * read from the raw content HTML, not the stripped summary. Category is the first category id
     * as text, or "unknown" when the list is empty. Jump count, format tag and size label are
     * fixed values here.
     */
    fun toNovel(post: WpPost): Novel {
        val rawTitle = HtmlUtil.stripHtml(post.title.rendered).ifBlank { "未命名" }
        val parsed = TitleParser.parseTitle(rawTitle)
        // Missing content becomes an empty string, so summary and links come out empty and the
        // cover then depends on the featured media alone.
        val contentHtml = post.content?.rendered ?: ""
        val summary = HtmlUtil.stripHtml(contentHtml)
        val links = TitleParser.extractNetDiskLinks(contentHtml)  // 从原始 HTML 提取
        return Novel(
            id = post.id.toString(),
            title = parsed.bookTitle,
            author = parsed.author,
            status = parsed.status,
            category = post.categories.firstOrNull()?.toString() ?: "unknown",
            summary = summary,
            summaryHtml = contentHtml,
            coverUrl = resolveCover(post.embedded, contentHtml),
            netdiskLinks = links,
            jumpCount = 0L,
            formatTag = "TXT",
            sizeLabel = "未知",
            updatedAt = parseWpDate(post.date),
        )
    }

    /**
     * JM 帖 → Novel。标签经 HTML 剥离、去空、去重；正文纯文本为空时回落为剥离后的 HTML。
     */
    fun jmToNovel(p: JmPost): Novel {
        // A null or blank title becomes the placeholder before parsing, so TitleParser never
        // receives blank text.
        val rawTitle = p.title?.trim().orEmpty().ifBlank { "未命名" }
        val parsed = TitleParser.parseTitle(rawTitle)
        val contentHtml = p.contentHtml ?: ""
        return Novel(
            id = p.id.toString(),
            title = parsed.bookTitle,
            author = parsed.author,
            status = parsed.status,
            category = p.categories.firstOrNull()?.slug ?: "unknown",
            tags = p.tags.mapNotNull { it.name?.let { n -> HtmlUtil.stripHtml(n).trim() } }
                .filter { it.isNotBlank() }.distinct(),
            summary = p.contentText?.trim().orEmpty()
                .ifBlank { HtmlUtil.stripHtml(contentHtml) },
            summaryHtml = contentHtml,
            contentRaw = p.contentRaw ?: "",
            contentStyle = p.contentStyle,
            postcardIds = p.postcardIds ?: emptyList(),
            coverUrl = p.cover,
            netdiskLinks = p.netdiskLinks.mapNotNull { link ->
                val url = link.url?.trim().orEmpty()
                // Both fields are trimmed first, so whitespace-only values count as empty. A kept
                // link may have an empty url when only a token is present. Blank extract codes and
                // tokens become null, and a blank provider gets the generic label.
                val token = link.token?.trim().orEmpty()
                // url 与 token 都为空的链接丢弃
                if (url.isBlank() && token.isBlank()) null else NetdiskLink(
                    provider = link.provider?.trim().orEmpty().ifBlank { "网盘" },
                    url = url,
                    extractCode = link.extractCode?.trim()?.takeIf { it.isNotBlank() },
                    token = token.takeIf { it.isNotBlank() },
                )
            },
            jumpCount = p.jumpCount,
            likeCount = p.likeCount,
            liked = p.liked,
            bookmarked = p.bookmarked,
            commentCount = p.commentCount,
            contentType = p.contentType,
            rank = p.rank,
            metric = p.metric,
            formatTag = "TXT",
            sizeLabel = "未知",
            updatedAt = parseWpDate(p.date),
        )
    }

    /**
     * Prefers the first featured media's "large" size, then that media's own source URL. A blank
     * or missing result falls through to the first img src in the content HTML, and null comes
     * back when neither exists.
     */
    private fun resolveCover(embedded: WpEmbedded?, html: String): String? {
        embedded?.featuredMedia?.firstOrNull()?.let { m ->
            val url = m.mediaDetails?.sizes?.get("large")?.sourceUrl ?: m.sourceUrl
            if (!url.isNullOrBlank()) return url
        }
        return firstImageUrl(html)
    }

    /**
     * Finds the first img tag whose src is wrapped in single or double quotes and returns the
     * trimmed value. An unquoted src does not match, and a blank value yields null.
     */
    private fun firstImageUrl(html: String): String? =
        Regex("""<img[^>]+src=["']([^"']+)["']""", RegexOption.IGNORE_CASE)
            .find(html)?.groupValues?.get(1)?.trim()?.takeIf { it.isNotBlank() }

    /**
     * Only the exact status string "approved" maps to APPROVED; null or any other value, including
     * a different letter case, becomes PENDING. A blank or missing author gets the
     * anonymous-reader label.
     */
    fun toComment(c: WpComment): Comment = Comment(
        id = c.id.toString(),
        postId = c.post.toString(),
        authorName = c.authorName?.takeIf { it.isNotBlank() } ?: "匿名读者",
        content = HtmlUtil.stripHtml(c.content?.rendered).takeIf { it.isNotBlank() } ?: "",
        createdAt = parseWpDate(c.date),
        status = if (c.status == "approved") CommentStatus.APPROVED else CommentStatus.PENDING,
    )

    /**
     * JM 评论 → 领域 Comment。状态一律 APPROVED；post 字段置空串。
     */
    fun jmToComment(c: JmComment): Comment = Comment(
        id = c.id.toString(),
        postId = "",
        authorName = c.authorName?.takeIf { it.isNotBlank() } ?: "匿名读者",
        content = HtmlUtil.stripHtml(c.content).takeIf { it.isNotBlank() } ?: "",
        createdAt = parseWpDate(c.date),
        status = CommentStatus.APPROVED,
    )

    // ---- 数据库映射 ----

    fun toCache(novel: Novel): PostCacheEntity = with(novel) { PostCacheEntity(
        id = id,
        title = title,
        author = author,
        statusOrdinal = status.ordinal,
        category = category,
        summary = summary,
        coverUrl = coverUrl,
        jumpCount = jumpCount,
        formatTag = formatTag,
        sizeLabel = sizeLabel,
        contentHash = summary.hashCode().toString(),
        updatedAt = updatedAt,
        tagsCsv = tags.joinToString(TAG_SEP),
        contentType = contentType,
        postcardIdsCsv = postcardIds.joinToString(","),
        summaryHtml = summaryHtml,
        contentRaw = contentRaw,
    ) }

    /**
     * Reverses toCache. Status is stored by ordinal, so it depends on NovelStatus declaration
     * order: an out-of-range value, such as 7 when there are fewer than eight constants, falls
     * back to UNKNOWN, and reordering the enum would remap cached rows. Tags are split on TAG_SEP
     * with blank pieces dropped. Postcard ids are split on commas and non-Long pieces are skipped,
     * so "3,x,5" yields [3, 5]. Novel fields that toCache does not write take their constructor
     * defaults here, and contentHash is not read back.
     */
    fun toDomain(entity: PostCacheEntity): Novel = with(entity) { Novel(
        id = id,
        title = title,
        author = author,
        status = NovelStatus.entries.getOrElse(statusOrdinal) { NovelStatus.UNKNOWN },
        category = category,
        tags = if (tagsCsv.isBlank()) emptyList()
               else tagsCsv.split(TAG_SEP).map { it.trim() }.filter { it.isNotBlank() },
        summary = summary,
        summaryHtml = summaryHtml,
        contentRaw = contentRaw,
        postcardIds = if (postcardIdsCsv.isBlank()) emptyList()
                      else postcardIdsCsv.split(",").mapNotNull { it.trim().toLongOrNull() },
        coverUrl = coverUrl,
        jumpCount = jumpCount,
        contentType = contentType,
        formatTag = formatTag,
        sizeLabel = sizeLabel,
        updatedAt = updatedAt,
    ) }

    private const val TAG_SEP = "\u0001"  // 标签分隔符（控制字符）

    /**
     * Returns epoch milliseconds, or 0 for null, blank or unparsable input. runCatching absorbs
     * the parse exception, so a bad date never fails the surrounding mapping.
     * DateFormat.parse(String) needs only a leading match, so text after the seconds, such as a
     * zone offset, is ignored and the value is still read as UTC.
     */
    private fun parseWpDate(s: String?): Long {
        if (s.isNullOrBlank()) return 0L
        return runCatching { synchronized(wpDate) { wpDate.parse(s)?.time } }.getOrNull() ?: 0L
    }

    // ---- 动态"更多"主 Tab（远程配置） ----
    // host 白名单取自 `security.hosts`，过滤后为空时回退 `MORE_FALLBACK_HOSTS`。
    // 仅放行等于白名单 host 或其子域的 URL；校验集中在解析处。

    private val MORE_ROUTES = setOf(
        "home", "discover", "browse", "mine", "search", "login",
        "bookmarks", "my_posts", "my_comments",
        "user_info", "notifications", "points_ranking",
        // publish/ranking 需带白名单内的 type 参数，否则整条丢弃
        "publish", "ranking",
    )
    /**
     * matches() requires the whole string to fit, so each pattern bounds both the allowed
     * characters and the length; for example, an entry id of 65 characters is rejected.
     */
    private val MORE_ID_RE = Regex("[a-z0-9_]{1,64}")
    private val MORE_LOCAL_KEY_RE = Regex("[a-z0-9_]{1,40}")
    /**
     * Hosts are lowercased before this check. A value carrying a scheme, port or path fails the
     * pattern and is dropped.
     */
    private val MORE_HOST_RE = Regex("[a-z0-9.\\-]{1,253}")
    private val MORE_POST_ID_RE = Regex("\\d{1,10}")
    private val MORE_SLUG_RE = Regex("[a-zA-Z0-9_\\-]{1,32}")
    private const val MORE_TITLE_MAX = 20
    private const val MORE_SUBTITLE_MAX = 40
    private const val MORE_TAB_TITLE_MAX = 8
    // security.hosts 缺失或过滤后为空时使用的兜底 host
    private val MORE_FALLBACK_HOSTS = listOf("fallback-host.example")
    private const val MORE_ICON_URL_MAX = 500
    // 资源上限：分组数、每组条目数、全部条目总数、白名单 host 数
    private const val MORE_MAX_GROUPS = 10
    /**
     * The per-group cap applies to raw entries before validation, so invalid entries still use up
     * slots. MORE_MAX_ENTRIES is applied later, across groups, by truncateEntries.
     */
    private const val MORE_MAX_ENTRIES_PER_GROUP = 30
    private const val MORE_MAX_ENTRIES = 60
    private const val MORE_MAX_HOSTS = 50

    fun toMoreConfig(dto: JmMoreConfig, appVersionCode: Int): MoreConfig {
        // Each host is trimmed, lowercased, checked against MORE_HOST_RE and de-duplicated, and
        // the first 50 are kept. If security or its hosts are missing, or nothing passes, the
        // fallback list is used, so the list handed to groups is never empty. The same list is
        // returned in the config.
        val allowedHosts = dto.security?.hosts?.asSequence()
            ?.map { it.trim().lowercase() }
            ?.filter { it.isNotBlank() && MORE_HOST_RE.matches(it) }
            ?.distinct()
            ?.take(MORE_MAX_HOSTS)?.toList()
            ?.takeIf { it.isNotEmpty() }
            ?: MORE_FALLBACK_HOSTS
        // Only the first 10 raw groups are considered, and groups that fail conversion or keep no
        // valid entry are dropped. The rest are ordered by order, and sortedBy is stable, so ties
        // keep input order.
        val groups = (dto.groups ?: emptyList()).take(MORE_MAX_GROUPS)
            .mapNotNull { toMoreGroup(it, allowedHosts, appVersionCode) }
            .filter { it.entries.isNotEmpty() }
            .sortedBy { it.order }
        return MoreConfig(
            version = dto.version,
            unchanged = dto.unchanged,
            tab = toMoreTab(dto.tab),
            hosts = allowedHosts,
            groups = truncateEntries(groups),
        )
    }

    /**
     * A missing tab object or a missing enabled flag leaves the tab enabled.
     */
    private fun toMoreTab(tab: JmMoreTab?): MoreTab =
        MoreTab(enabled = tab?.enabled ?: true)

    /**
     * A blank id drops the whole group. A missing order defaults to 100 for groups, as it does for
     * entries. The title is cut to 20 characters and may end up empty.
     */
    private fun toMoreGroup(g: JmMoreGroup, hosts: List<String>, appVersion: Int): MoreGroup? {
        val id = g.id?.trim().orEmpty()
        if (id.isBlank()) return null
        val entries = (g.entries ?: emptyList()).take(MORE_MAX_ENTRIES_PER_GROUP)
            .mapNotNull { toMoreEntry(it, hosts, appVersion) }
            .sortedBy { it.order }
        return MoreGroup(
            id = id,
            title = g.title?.trim()?.take(MORE_TITLE_MAX).orEmpty(),
            order = g.order ?: 100,
            entries = entries,
        )
    }

    /**
     * Drops the entry when the lowercased id fails MORE_ID_RE, when the title is blank after
     * trimming and cutting, when the app version is outside the gate, or when the action is
     * invalid. Icon and badge problems never drop an entry; they fall back to defaults.
     */
    private fun toMoreEntry(e: JmMoreEntry, hosts: List<String>, appVersion: Int): MoreEntry? {
        val id = e.id?.trim()?.lowercase().orEmpty()
        if (!MORE_ID_RE.matches(id)) return null
        val title = e.title?.trim()?.take(MORE_TITLE_MAX).orEmpty()
        if (title.isBlank()) return null
        // 版本闸门：0=不限，不在范围内则丢弃该条目。
        if (e.minAppVersion > 0 && appVersion < e.minAppVersion) return null
        if (e.maxAppVersion > 0 && appVersion > e.maxAppVersion) return null
        val action = toMoreAction(e.action, hosts) ?: return null
        return MoreEntry(
            id = id,
            title = title,
            subtitle = e.subtitle?.trim()?.take(MORE_SUBTITLE_MAX).orEmpty(),
            icon = toMoreIcon(e.icon, hosts, allowAnyLocalKey = true),
            order = e.order ?: 100,
            badge = toMoreBadge(e.badge),
            requiresLogin = e.requiresLogin,
            action = action,
        )
    }

    /**
     * The badge type is trimmed and lowercased. A text badge keeps at most 8 characters and may be
     * empty, while a missing badge or an unknown type gives NONE.
     */
    private fun toMoreBadge(b: JmMoreBadge?): MoreBadge = when (b?.type?.trim()?.lowercase()) {
        "text" -> MoreBadge(MoreBadgeType.TEXT, b.text?.trim()?.take(8).orEmpty())
        "dot" -> MoreBadge(MoreBadgeType.DOT)
        else -> MoreBadge(MoreBadgeType.NONE)
    }

    /**
     * A blank value gives Default whatever the type. A url icon must be at most 500 characters,
     * https and on an allowed host. A missing type counts as local, and then the key must fully
     * match MORE_LOCAL_KEY_RE. toMoreEntry passes allowAnyLocalKey as true, so local keys are
     * gated by the pattern alone.
     */
    private fun toMoreIcon(
        icon: JmMoreIcon?,
        allowedHosts: List<String>,
        allowAnyLocalKey: Boolean,
    ): MoreIcon {
        val type = icon?.type?.trim()?.lowercase()
        val value = icon?.value?.trim().orEmpty()
        if (value.isBlank()) return MoreIcon.Default
        return when {
            type == "url" ->
                if (value.length <= MORE_ICON_URL_MAX && isHttps(value) && hostAllowed(value, allowedHosts)) {
                    MoreIcon.Url(value)
                } else {
                    MoreIcon.Default
                }
            type == null || type == "local" ->
                if (allowAnyLocalKey && value.matches(MORE_LOCAL_KEY_RE)) {
                    MoreIcon.Local(value)
                } else {
                    MoreIcon.Default
                }
            else -> MoreIcon.Default
        }
    }

    /**
     * Returns null, which makes toMoreEntry drop the entry, for a missing action or type, an
     * unknown type, or a value that fails its type's check. Web URLs need https and an allowed
     * host, whereas external URLs need only https. Copy and share text is cut to 200 characters
     * and may be empty.
     */
    private fun toMoreAction(a: JmMoreAction?, hosts: List<String>): MoreAction? {
        val type = a?.type?.trim()?.lowercase() ?: return null
        val value = a.value?.trim().orEmpty()
        val params = a.params ?: emptyMap()
        return when (type) {
            "route" -> {
                if (value !in MORE_ROUTES) return null
                // publish/ranking 的 type 参数必须在枚举内，否则丢弃该条目
                if (value == "publish") {
                    // The type param is trimmed and lowercased, so " Review " passes as review. A
                    // missing param gives null, which is not in the set, so the entry is dropped.
                    val t = params["type"]?.trim()?.lowercase()
                    if (t !in setOf("review", "shudan", "help")) return null
                    MoreAction.Route(value, t)
                } else if (value == "ranking") {
                    val t = params["type"]?.trim()?.lowercase()
                    if (t !in setOf("download", "read", "like", "favorite")) return null
                    MoreAction.Route(value, t)
                } else {
                    MoreAction.Route(value)
                }
            }
            "web" ->
                if (isHttps(value) && hostAllowed(value, hosts)) {
                    // The js and identity flags are off unless their params switch them on.
                    MoreAction.Web(url = value, js = jsEnabled(params), identity = identityEnabled(params))
                } else {
                    null
                }
            "external" ->
                if (isHttps(value)) MoreAction.External(value) else null
            "copy" ->
                // value=复制内容(≤200)
                MoreAction.Copy(text = value.take(200))
            "share" ->
                // value=文案(≤200)；params.url=可选链接，仅 https 时保留。
                MoreAction.Share(text = value.take(200), url = params["url"]?.trim()?.takeIf { it.isNotBlank() && isHttps(it) })
            "post" ->
                // value=数字帖子 ID；非数字→null（跳过条目）。
                value.takeIf { it.matches(MORE_POST_ID_RE) }?.let { MoreAction.Post(it) }
            "category" ->
                // value=分区 slug；非法→null（跳过条目）。
                value.takeIf { it.matches(MORE_SLUG_RE) }?.let { MoreAction.Category(it) }
            "none" -> MoreAction.None
            else -> null
        }
    }

    private fun isHttps(url: String): Boolean = url.startsWith("https://", ignoreCase = true)

    // params.js 为 "1" 或 "true"（忽略大小写）时开启；缺省/其他值=false。
    private fun jsEnabled(params: Map<String, String>): Boolean {
        // The value is not trimmed, so " true" or "yes" leaves the flag off.
        val v = params["js"] ?: return false
        return v == "1" || v.equals("true", ignoreCase = true)
    }

    // params.identity 为 "1" 或 "true"（忽略大小写）时开启；缺省/其他值=false。
    private fun identityEnabled(params: Map<String, String>): Boolean {
        val v = params["identity"] ?: return false
        return v == "1" || v.equals("true", ignoreCase = true)
    }

    // 仅 host 等于 hosts 任一项或为其子域才放行。
    fun hostAllowed(url: String, hosts: List<String>): Boolean {
        // A URL with no parsable host gives null, and the function returns false. A match needs
        // the whole host or a dot before the allowed suffix. With example.com allowed,
        // cdn.example.com passes but otherexample.com does not. Allowed entries are already
        // lowercase from toMoreConfig, and the parsed host is lowercased to match.
        val host = runCatching { Uri.parse(url).host }.getOrNull()?.lowercase() ?: return false
        if (host.isBlank()) return false
        return hosts.any { host == it || host.endsWith(".$it") }
    }

    // 全部条目总数上限：按组序取，超出总额的条目截断。
    private fun truncateEntries(groups: List<MoreGroup>): List<MoreGroup> {
        // Walks groups in their sorted order with a shared budget of 60 entries, and each group
        // keeps up to the remaining budget. Counts 25, 30 and 20 become 25, 30 and 5, while with
        // 30, 30 and 30 the third group is left out. Groups arrive non-empty and are only taken
        // while budget remains, so no empty group is produced.
        var remaining = MORE_MAX_ENTRIES
        val out = ArrayList<MoreGroup>(groups.size)
        for (g in groups) {
            if (remaining <= 0) break
            val kept = g.entries.take(remaining)
            out.add(g.copy(entries = kept))
            remaining -= kept.size
        }
        return out
    }
}

/** 毫秒时间戳 → 显示用日期（yyyy-MM-dd），非正数返回空串 */
fun formatWpDate(ts: Long): String =
    if (ts > 0) SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(ts)) else ""
