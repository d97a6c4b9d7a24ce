/*
 * Stand-in for the forum's server. The app's server is a WordPress site with the forum's own REST plugin
 * (namespace wp-json/galdarix/v1, see WordPressApi), which can't be had here. This is a small working
 * replacement on the JDK's HTTP server with Gson: it listens on a free loopback port, keeps its state in
 * memory, seeds it from forum-data.json beside it, and answers from that state under WordPressApi's paths
 * and the DTOs' JSON names. Tests and the start example start it in-process and point the app at it
 * through the JVM property galdarix.baseUrl.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random

class ForumServer private constructor(val data: JsonObject) : AutoCloseable {

    /** One stats/event as it arrived: the body's fields and the X-Device-Id header. */
    data class StatsEvent(val event: String, val deviceId: String?, val headerDeviceId: String?)

    /** One app/more/click as it arrived (JmMoreClickRequest's fields). */
    data class MoreClick(val entryId: String, val groupId: String, val version: Int)

    /**
     * A mail the site would send (purpose "register" or "reset"). The stub sends no mail: it keeps each one
     * in [outbox] instead, where tests and the start example read the codes.
     */
    data class Mail(val to: String, val purpose: String, val code: String)

    private class Reply(val status: Int, val body: JsonElement, val file: ByteArray? = null, val type: String? = null)

    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val tokens = ConcurrentHashMap<String, Long>()
    private val avatars = ConcurrentHashMap<Long, ByteArray>()
    private val routes = mutableListOf<Triple<String, Regex, (HttpExchange, MatchResult) -> Reply>>()

    /** One request as it arrived: method, path and the decoded query. */
    data class Request(val method: String, val path: String, val query: Map<String, String>)

    val events = CopyOnWriteArrayList<StatsEvent>()
    val outbox = CopyOnWriteArrayList<Mail>()
    val moreClicks = CopyOnWriteArrayList<MoreClick>()
    // web ticket → the id of the user it was issued for and when (ms); a page it opens uses it up
    val webTickets = ConcurrentHashMap<String, Pair<Long, Long>>()
    // "purpose:email" → the last code sent there and when (ms); a code is used up by the request it passes
    private val codes = ConcurrentHashMap<String, Pair<String, Long>>()

    /** A posts/{id}/view, posts/{id}/jump, admin-ajax download or netdisk/report as it arrived. */
    data class PostEvent(val postId: Long, val deviceId: String?, val detail: String?, val at: Long = System.currentTimeMillis())

    val views = CopyOnWriteArrayList<PostEvent>()
    val jumps = CopyOnWriteArrayList<PostEvent>()
    val downloads = CopyOnWriteArrayList<PostEvent>()
    val reports = CopyOnWriteArrayList<PostEvent>()
    val requests = CopyOnWriteArrayList<Request>()
    /** Paths answered as a site whose plugin lacks them answers (404 rest_no_route); tests add to it. */
    val withoutRoutes: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** Images stored by media/upload, by id. */
    val uploads = ConcurrentHashMap<Long, ByteArray>()
    val baseUrl: String get() = "http://${http.address.address.hostAddress}:${http.address.port}/"

    init {
        val ns = "/wp-json/galdarix/v1"
        route("POST", "$ns/stats/event") { ex, _ ->
            val body = bodyOf(ex)
            events += StatsEvent(body.str("event").orEmpty(), body.str("device_id"), ex.requestHeaders.getFirst("X-Device-Id"))
            ok(JsonObject().apply { addProperty("ok", true) })
        }
        route("GET", "$ns/app/version") { _, _ -> ok(versionJson()) }
        // The apk that app/version's apk_url names, resolved against this server
        route("GET", "/download/{file}") { _, m ->
            val version = data.getAsJsonObject("app_version")
            if (version.str("apk_url")?.substringAfterLast('/') != m.groupValues[1]) return@route error(404, "not_found", "文件不存在")
            file(apkOf(version), "application/vnd.android.package-archive")
        }
        route("GET", "$ns/app/more") { ex, _ ->
            // the config's own pages (web/external entries) are served by this server: {port} is its port
            val more = JsonParser.parseString(data["more"].toString().replace("{port}", "${http.address.port}")).asJsonObject
            val version = more["version"].asInt
            if (query(ex)["v"]?.toIntOrNull() == version) {
                ok(JsonObject().apply { addProperty("version", version); addProperty("unchanged", true) })
            } else ok(more)
        }
        route("POST", "$ns/app/more/click") { ex, _ ->
            val body = bodyOf(ex)
            val entryId = body.str("entry_id")?.takeIf { it.isNotBlank() } ?: return@route error(400, "invalid_params", "缺少 entry_id")
            moreClicks += MoreClick(entryId, body.str("group_id").orEmpty(), body["version"]?.asInt ?: 0)
            ok(JsonObject().apply { addProperty("ok", true) })
        }
        route("POST", "$ns/app/web/ticket") { ex, _ ->
            val user = currentUser(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            if (bodyOf(ex).str("url").isNullOrBlank()) return@route error(400, "invalid_params", "缺少 url")
            val ticket = UUID.randomUUID().toString().replace("-", "")
            webTickets[ticket] = user["id"].asLong to System.currentTimeMillis()
            ok(JsonObject().apply { addProperty("ok", true); addProperty("ticket", ticket); addProperty("expires_in", TICKET_TTL) })
        }
        route("GET", "$ns/home") { ex, _ ->
            val perPage = query(ex)["per_page"]?.toIntOrNull() ?: 30
            val all = posts().sortedByDescending { it.str("date") }
            ok(JsonObject().apply {
                add("posts", array(all.filter { it.str("content_type") != "pack" }.take(perPage).map(::postJson)))
                add("editor_picks", array(all.filter { it["editor_pick"]?.asBoolean == true }.map(::postJson)))
                add("pack", array(all.filter { it.str("content_type") == "pack" }.map(::postJson)))
                add("version", versionJson())
            })
        }
        route("GET", "$ns/editor_picks") { _, _ ->
            ok(array(posts().sortedByDescending { it.str("date") }.filter { it["editor_pick"]?.asBoolean == true }.map(::postJson)))
        }
        route("GET", "$ns/posts") { ex, _ ->
            val q = query(ex)
            val tags = q["tag"]?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
            val found = posts().sortedByDescending { it.str("date") }.filter { p ->
                (q["category"].isNullOrBlank() || q["category"] in p.strings("categories")) &&
                    (tags.isEmpty() || p.strings("tags").any { slug -> termNames("tags", slug).any { it in tags } }) &&
                    (q["search"].isNullOrBlank() || listOf("title", "content_text").any { p.str(it).orEmpty().contains(q["search"]!!, ignoreCase = true) })
            }
            ok(array(page(found, q).map(::postJson)))
        }
        route("GET", "$ns/tags") { ex, _ ->
            val perPage = query(ex)["per_page"]?.toIntOrNull() ?: 100
            ok(array(data.getAsJsonArray("tags").mapNotNull { termJson("tags", it.asJsonObject.str("slug")!!) }.take(perPage)))
        }
        route("GET", "$ns/categories") { _, _ ->
            ok(array(data.getAsJsonArray("categories").mapNotNull { termJson("categories", it.asJsonObject.str("slug")!!) }))
        }
        // WordPress's own listing (the app's fallback): categories by id, 400 past the last page as WordPress does
        route("GET", "/wp-json/wp/v2/posts") { ex, _ ->
            val q = query(ex)
            val ids = q["categories"]?.split(",")?.mapNotNull { it.trim().toLongOrNull() }.orEmpty()
            // Only the title is searched here, while WordPress's search parameter also matches the
            // excerpt and the content.
            val found = posts().sortedByDescending { it.str("date") }.filter { p ->
                (ids.isEmpty() || p.strings("categories").any { termJson("categories", it)?.get("id")?.asLong in ids }) &&
                    (q["search"].isNullOrBlank() || p.str("title").orEmpty().contains(q["search"]!!, ignoreCase = true))
            }
            // page() takes 20 items unless per_page is given, where WordPress defaults this
            // listing to 10. This stub also sends none of the X-WP-Total and X-WP-TotalPages
            // headers that WordPress adds to its listings.
            val pageItems = page(found, q)
            // This 400 also comes back for page 2 or later when nothing matched at all. WordPress
            // answers that case with an empty array, because its check needs at least one matching
            // post.
            if (pageItems.isEmpty() && (q["page"]?.toIntOrNull() ?: 1) > 1) {
                return@route error(400, "rest_post_invalid_page_number", "请求的页码大于总页数。")
            }
            ok(array(pageItems.map(::wpPostJson)))
        }
        route("POST", "$ns/auth/login") { ex, _ ->
            val body = bodyOf(ex)
            val name = body.str("username")?.trim()
            val user = users().firstOrNull { (it.str("username") == name || it.str("email") == name) && it.str("password") == body.str("password") }
                ?: return@route error(403, "invalid_credentials", "用户名或密码错误")
            ok(session(user))
        }
        route("POST", "$ns/auth/send_code") { ex, _ ->
            val email = emailOf(bodyOf(ex)) ?: return@route error(400, "invalid_email", "邮箱格式不正确")
            if (userByEmail(email) != null) return@route error(409, "email_exists", "该邮箱已注册")
            sendCode("register", email)
        }
        route("POST", "$ns/auth/register") { ex, _ ->
            val body = bodyOf(ex)
            val name = body.str("username")?.trim().orEmpty()
            val password = body.str("password").orEmpty()
            val email = emailOf(body) ?: return@route error(400, "invalid_email", "邮箱格式不正确")
            if (name.isEmpty() || password.length < 6) return@route error(400, "invalid_params", "用户名不能为空，密码至少 6 位")
            if (users().any { it.str("username") == name }) return@route error(409, "username_exists", "用户名已被占用")
            if (userByEmail(email) != null) return@route error(409, "email_exists", "该邮箱已注册")
            if (!takeCode("register", email, body.str("code"))) return@route error(400, "invalid_code", "验证码错误或已过期")
            val user = JsonObject().apply {
                addProperty("id", users().maxOf { it["id"].asLong } + 1)
                addProperty("username", name)
                addProperty("password", password)
                addProperty("display_name", body.str("display_name")?.trim()?.ifEmpty { null } ?: name)
                addProperty("email", email)
                add("avatar", null)
                addProperty("registered", LocalDateTime.now(ZoneOffset.UTC).format(WP_DATE))
            }
            data.getAsJsonArray("users").add(user)
            ok(session(user))
        }
        route("POST", "$ns/auth/send_reset_code") { ex, _ ->
            val email = emailOf(bodyOf(ex)) ?: return@route error(400, "invalid_email", "邮箱格式不正确")
            userByEmail(email) ?: return@route error(404, "email_not_found", "该邮箱未注册")
            sendCode("reset", email)
        }
        route("POST", "$ns/auth/reset_password") { ex, _ ->
            val body = bodyOf(ex)
            val email = emailOf(body) ?: return@route error(400, "invalid_email", "邮箱格式不正确")
            val password = body.str("password").orEmpty()
            if (password.length < 6) return@route error(400, "invalid_params", "密码至少 6 位")
            val user = userByEmail(email)
            if (user == null || !takeCode("reset", email, body.str("code"))) return@route error(400, "invalid_code", "验证码错误或已过期")
            user.addProperty("password", password)
            ok(JsonObject().apply { addProperty("ok", true) })
        }
        route("POST", "$ns/auth/logout") { ex, _ ->
            val dropped = ex.requestHeaders.getFirst("X-Jimei-Token")?.let { tokens.remove(it) } != null
            ok(JsonObject().apply { addProperty("ok", dropped) })
        }
        route("GET", "$ns/auth/me") { ex, _ ->
            val user = currentUser(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            ok(userJson(user))
        }
        route("POST", "$ns/posts") { ex, _ ->
            val user = currentUser(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            val body = bodyOf(ex)
            val title = body.str("title")?.trim().orEmpty()
            val content = body.str("content")?.trim().orEmpty()
            if (title.isEmpty() || content.isEmpty()) return@route error(400, "empty_post", "标题和内容不能为空")
            val id = (posts().maxOfOrNull { it["id"].asLong } ?: 100) + 1
            val links = body.getAsJsonArray("netdisk_links")?.map { it.asJsonObject }.orEmpty()
            data.getAsJsonArray("posts").add(JsonObject().apply {
                addProperty("id", id)
                addProperty("date", now())
                addProperty("title", title)
                add("categories", array(listOfNotNull(body.str("category")).map(::JsonPrimitive)))
                add("tags", JsonArray())
                addProperty("author_id", user["id"].asLong)
                addProperty("like_count", 0); addProperty("jump_count", 0)
                addProperty("content_text", content.replace(Regex("\\[postcard[^\\]]*][^\\[]*\\[/postcard]|<[^>]*>"), "").trim())
                addProperty("content_html", content)
                addProperty("content_raw", content)
                add("netdisk_links", array(links.map { l ->
                    JsonObject().apply { addProperty("provider", l.str("name")); addProperty("url", l.str("url")); addProperty("extract_code", l.str("key")) }
                }))
                val cards = Regex("\\[postcard[^\\]]*]([^\\[]*)\\[/postcard]").find(content)?.groupValues?.get(1)
                add("postcard_ids", array(cards.orEmpty().split(",").mapNotNull { it.trim().toLongOrNull() }.map(::JsonPrimitive)))
            })
            ok(JsonObject().apply { addProperty("id", id); addProperty("status", "publish") })
        }
        route("GET", "$ns/help/messages") { ex, _ ->
            val q = query(ex)
            val hits = list("help_messages").filter { m ->
                listOf("status", "category").all { k -> q[k].isNullOrBlank() || m.str(k) == q[k] }
            }.sortedByDescending { it.str("date") }
            ok(pageJson(hits, q, 20) { it.deepCopy().apply { remove("contact_type"); remove("qq"); remove("email") } })
        }
        route("POST", "$ns/help/messages") { ex, _ ->
            val body = bodyOf(ex)
            val contact = body.str(if (body.str("contact_type") == "email") "email" else "qq")
            if (contact.isNullOrBlank()) return@route error(400, "missing_contact", "请填写联系方式")
            val id = (list("help_messages").maxOfOrNull { it["id"].asLong } ?: 300) + 1
            data.getAsJsonArray("help_messages").add(JsonObject().apply {
                addProperty("id", id)
                addProperty("author", currentUser(ex)?.str("display_name"))
                addProperty("date", now())
                listOf("contact_type", "qq", "email", "book_name", "author_name", "novel_type", "update_status", "content", "category")
                    .forEach { addProperty(it, body.str(it)) }
                addProperty("source", body.str("source_custom") ?: body.str("source_type"))
                addProperty("status", "open")
            })
            ok(JsonObject().apply { addProperty("ok", true); addProperty("id", id) })
        }
        route("GET", "$ns/latest-comments") { ex, _ ->
            val q = query(ex)
            val comments = list("comments")
            val hits = comments.filter { it.str("status") == "approved" }.sortedByDescending { it.str("date") }
            ok(pageJson(hits, q, 30) { c ->
                val post = posts().firstOrNull { it["id"].asLong == c["post_id"].asLong }
                JsonObject().apply {
                    listOf("id", "post_id", "content", "date", "created_from", "parent_id").forEach { add(it, c[it]) }
                    addProperty("author", c.str("author_name"))
                    addProperty("post_title", post?.str("title"))
                    addProperty("post_cover", post?.str("cover"))
                    addProperty("parent_author", comments.firstOrNull { it["id"].asLong == c["parent_id"]?.asLong }?.str("author_name"))
                }
            })
        }
        route("POST", "$ns/media/upload") { ex, _ ->
            currentUser(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            val bytes = partOf(ex, "file")?.takeIf { it.isNotEmpty() } ?: return@route error(400, "no_file", "未收到图片")
            val id = uploads.size + 1L
            uploads[id] = bytes
            ok(JsonObject().apply { addProperty("url", "${baseUrl}wp-content/uploads/$id.jpg"); addProperty("id", id) })
        }
        // 上传的图片按 media/upload 给出的地址原样返回
        route("GET", "/wp-content/uploads/{id}.jpg") { _, m ->
            file(uploads[m.groupValues[1].toLong()] ?: return@route error(404, "not_found", "文件不存在"), "image/jpeg")
        }
        route("GET", "$ns/rankings") { ex, _ ->
            val q = query(ex)
            val kind = RANKING_KINDS[q["type"] ?: "download"] ?: return@route error(400, "invalid_type", "未知的排行类型")
            val since = RANKING_DAYS[q["period"] ?: "week"]?.let { LocalDateTime.now().minusDays(it) }
            val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            // 周期内该类记录按帖子计数，多者在前
            val counts = records().filter { it.str("kind") == kind && (since == null || LocalDateTime.parse(it.str("date")) >= since) }
                .groupingBy { it["post"].asLong }.eachCount()
            val ranked = posts().filter { it["id"].asLong in counts }.sortedByDescending { counts[it["id"].asLong] }
            ok(array(ranked.withIndex().drop((page - 1) * RANKING_PAGE).take(RANKING_PAGE).map { (i, p) ->
                postJson(p).apply { addProperty("rank", i + 1); addProperty("metric", counts[p["id"].asLong]) }
            }))
        }
        route("GET", "$ns/rankings/points") { ex, _ ->
            val me = currentUser(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            val rows = data.getAsJsonArray("checkins").map { it.asJsonObject }.sortedByDescending { it["points"].asInt }
                .mapNotNull { c -> users().firstOrNull { it["id"] == c["user_id"] }?.let { u -> c to u } }
            ok(JsonObject().apply {
                add("list", array(rows.mapIndexed { i, (c, u) ->
                    JsonObject().apply {
                        addProperty("rank", i + 1)
                        addProperty("user_id", u["id"].asLong)
                        addProperty("display_name", u.str("display_name"))
                        addProperty("avatar", u.str("avatar"))
                        listOf("points", "total_days", "streak").forEach { add(it, c[it]) }
                    }
                }))
                addProperty("me_rank", rows.indexOfFirst { it.second == me }.takeIf { it >= 0 }?.plus(1))
            })
        }
        route("POST", "$ns/auth/profile") { ex, _ ->
            val user = currentUser(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            val name = bodyOf(ex).str("display_name")?.trim()
            if (name.isNullOrEmpty()) return@route error(400, "invalid_display_name", "昵称不能为空")
            user.addProperty("display_name", name)
            ok(userJson(user))
        }
        route("POST", "$ns/auth/avatar") { ex, _ ->
            val user = currentUser(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            val bytes = partOf(ex, "file")?.takeIf { it.isNotEmpty() } ?: return@route error(400, "no_file", "未收到图片")
            val id = user["id"].asLong
            avatars[id] = bytes
            val url = "${baseUrl}uploads/avatars/$id.jpg?v=${System.currentTimeMillis()}"
            user.addProperty("avatar", url)
            ok(JsonObject().apply { addProperty("avatar_url", url) })
        }
        route("GET", "/uploads/avatars/{id}.jpg") { _, m ->
            val bytes = avatars[m.groupValues[1].toLong()] ?: return@route error(404, "not_found", "文件不存在")
            file(bytes, "image/jpeg")
        }
        route("GET", "$ns/checkin/status") { ex, _ ->
            val c = checkinOf(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            ok(checkinJson(c))
        }
        route("POST", "$ns/checkin") { ex, _ ->
            val c = checkinOf(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            val today = LocalDate.now()
            // Once a day: a second check-in the same day changes nothing
            if (c.str("last_date") == today.toString()) {
                return@route ok(checkinJson(c).apply { addProperty("checked", false); addProperty("reason", "already_checked"); addProperty("reward", 0) })
            }
            val streak = if (c.str("last_date") == today.minusDays(1).toString()) c["streak"].asInt + 1 else 1
            c.addProperty("last_date", today.toString())
            c.addProperty("streak", streak)
            c.addProperty("total_days", c["total_days"].asInt + 1)
            c.addProperty("points", c["points"].asInt + CHECKIN_REWARD)
            ok(checkinJson(c).apply { addProperty("checked", true); addProperty("reward", CHECKIN_REWARD) })
        }
        route("GET", "$ns/notifications/unread") { ex, _ ->
            val user = currentUser(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            ok(JsonObject().apply { addProperty("count", notificationsOf(user).count { it["read"].asInt == 0 }) })
        }
        route("POST", "$ns/notifications/read") { ex, _ ->
            val user = currentUser(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            notificationsOf(user).forEach { it.addProperty("read", 1) }
            ok(JsonObject().apply { addProperty("ok", true) })
        }
        route("GET", "$ns/posts/{id}") { ex, m ->
            val post = post(m) ?: return@route error(404, "rest_post_invalid_id", "文章不存在")
            ok(postJson(post).apply {
                val user = currentUser(ex)?.get("id")?.asLong
                addProperty("liked", user != null && records().any { it.str("kind") == "like" && it["post"].asLong == post["id"].asLong && userOf(it) == user })
                addProperty("bookmarked", user != null && post["id"].asLong in bookmarksOf(user))
            })
        }
        route("GET", "/wp-json/wp/v2/posts/{id}") { _, m ->
            ok(wpPostJson(post(m) ?: return@route error(404, "rest_post_invalid_id", "文章不存在")))
        }
        route("POST", "$ns/posts/by_ids") { ex, _ ->
            val ids = bodyOf(ex).getAsJsonArray("ids")?.map { it.asLong }.orEmpty()
            ok(array(ids.mapNotNull { id -> posts().firstOrNull { it["id"].asLong == id }?.let(::postJson) }))
        }
        route("GET", "$ns/posts/{id}/comments") { _, m ->
            ok(array(approvedComments(m.groupValues[1].toLong()).map { c ->
                JsonObject().apply {
                    listOf("id", "author_name", "content", "date").forEach { add(it, c[it]) }
                }
            }))
        }
        route("GET", "/wp-json/wp/v2/comments") { ex, _ ->
            val q = query(ex)
            // 与 WordPress 相同：未登录时只许查已通过的评论（status=approve）
            if ((q["status"] ?: "approve") != "approve") return@route error(401, "rest_forbidden_param", "不允许的查询参数：status")
            // Defaults to 20 per page; WordPress's comments listing defaults to 10.
            val perPage = q["per_page"]?.toIntOrNull() ?: 20
            val page = q["page"]?.toIntOrNull() ?: 1
            // A request without post gets an empty array here, where WordPress lists the approved
            // comments of all posts.
            val all = approvedComments(q["post"]?.toLongOrNull() ?: return@route ok(JsonArray()))
            // Comments come oldest first, because commentsOn sorts by date ascending. WordPress
            // orders this listing newest first unless order=asc is asked for.
            ok(array(all.drop((page - 1) * perPage).take(perPage).map { c ->
                JsonObject().apply {
                    listOf("id", "author_name", "date").forEach { add(it, c[it]) }
                    add("post", c["post_id"])
                    add("content", rendered("<p>${c.str("content")}</p>"))
                    addProperty("status", "approved")
                }
            }))
        }
        route("POST", "$ns/comments") { ex, _ ->
            val user = currentUser(ex) ?: return@route error(401, "not_logged_in", "请先登录后再评论")
            val body = bodyOf(ex)
            val postId = body["post_id"]?.asLong?.takeIf { id -> posts().any { it["id"].asLong == id } }
                ?: return@route error(404, "rest_post_invalid_id", "文章不存在")
            val content = body.str("content")?.trim().orEmpty()
            if (content.isEmpty()) return@route error(400, "empty_content", "评论内容不能为空")
            val comments = stateList("comments")
            val id = (comments.maxOfOrNull { it.asJsonObject["id"].asLong } ?: 9000) + 1
            // 新评论先进待审，审核通过（approvePending）后才出现在列表里
            comments.add(JsonObject().apply {
                addProperty("id", id); addProperty("post_id", postId); addProperty("user_id", user["id"].asLong)
                addProperty("author_name", user.str("display_name")); addProperty("content", content)
                addProperty("date", now()); addProperty("status", "hold"); addProperty("created_from", body.str("created_from"))
            })
            notify(postId, "comment", user["id"].asLong)
            ok(JsonObject().apply { addProperty("id", id); addProperty("status", "hold") })
        }
        route("POST", "$ns/posts/{id}/like") { ex, m ->
            val user = currentUser(ex)?.get("id")?.asLong ?: return@route error(401, "not_logged_in", "请先登录")
            val post = post(m) ?: return@route error(404, "rest_post_invalid_id", "文章不存在")
            // 再点一次即取消：点赞记录就是点赞状态
            val liked = !unrecord("like", post["id"].asLong, user)
            if (liked) record("like", post["id"].asLong, user)
            if (liked) notify(post["id"].asLong, "like", user)
            post.addProperty("like_count", post["like_count"].asInt + if (liked) 1 else -1)
            ok(JsonObject().apply { addProperty("liked", liked); addProperty("like_count", post["like_count"].asInt) })
        }
        route("GET", "$ns/user/bookmarks") { ex, _ ->
            val user = currentUser(ex)?.get("id")?.asLong ?: return@route error(401, "not_logged_in", "请先登录")
            ok(array(bookmarksOf(user).mapNotNull { id -> posts().firstOrNull { it["id"].asLong == id }?.let(::postJson) }))
        }
        route("POST", "$ns/user/bookmarks") { ex, _ ->
            val user = currentUser(ex)?.get("id")?.asLong ?: return@route error(401, "not_logged_in", "请先登录")
            val postId = bodyOf(ex)["post_id"].asLong
            if (postId !in bookmarksOf(user)) {
                stateList("bookmarks").add(JsonObject().apply { addProperty("user_id", user); addProperty("post_id", postId) })
                record("bookmark", postId, user)
            }
            ok(JsonObject().apply { addProperty("bookmarked", true); addProperty("post_id", postId) })
        }
        route("DELETE", "$ns/user/bookmarks") { ex, _ ->
            val user = currentUser(ex)?.get("id")?.asLong ?: return@route error(401, "not_logged_in", "请先登录")
            val postId = query(ex)["post_id"]!!.toLong()
            stateList("bookmarks").asList().removeIf { it.asJsonObject["user_id"].asLong == user && it.asJsonObject["post_id"].asLong == postId }
            unrecord("bookmark", postId, user)
            ok(JsonObject().apply { addProperty("bookmarked", false); addProperty("post_id", postId) })
        }
        route("POST", "$ns/posts/{id}/view") { ex, m ->
            val post = post(m) ?: return@route error(404, "rest_post_invalid_id", "文章不存在")
            val device = bodyOf(ex).str("device_id")
            val now = System.currentTimeMillis()
            // 同一设备一天内只计一次
            val deduped = views.any { it.postId == post["id"].asLong && it.deviceId == device && now - it.at < 86_400_000 }
            views += PostEvent(post["id"].asLong, device, if (deduped) "deduped" else null, now)
            if (!deduped) record("view", post["id"].asLong, currentUser(ex)?.get("id")?.asLong)
            ok(JsonObject().apply {
                addProperty("ok", true); addProperty("deduped", deduped)
                addProperty("view_count", views.count { it.postId == post["id"].asLong && it.detail == null })
            })
        }
        route("POST", "$ns/posts/{id}/jump") { ex, m ->
            val post = post(m) ?: return@route error(404, "rest_post_invalid_id", "文章不存在")
            val body = bodyOf(ex)
            val token = body.str("token").orEmpty()
            val links = post.getAsJsonArray("netdisk_links").map { it.asJsonObject }
            // 带 token：凭帖子里的链接 token 取回真实地址（不计次）；不带：记一次跳转
            if (token.isNotEmpty()) {
                if (links.none { it.str("token") == token }) return@route error(403, "invalid_token", "链接已失效")
            } else {
                jumps += PostEvent(post["id"].asLong, body.str("device_id"), body.str("pan_type"))
                record("jump", post["id"].asLong, currentUser(ex)?.get("id")?.asLong)
                post.addProperty("jump_count", post["jump_count"].asLong + 1)
            }
            ok(JsonObject().apply {
                addProperty("jump_count", post["jump_count"].asLong)
                if (token.isNotEmpty()) add("links", array(links.map { l ->
                    JsonObject().apply {
                        addProperty("provider", l.str("provider"))
                        addProperty("url", l.str("real_url") ?: l.str("url"))
                        addProperty("extract_code", l.str("extract_code"))
                    }
                }))
            })
        }
        route("POST", "/wp-admin/admin-ajax.php") { ex, _ ->
            val form = formOf(ex)
            if (form["action"] != "core_download_track") return@route Reply(400, com.google.gson.JsonPrimitive(0))
            downloads += PostEvent(form["post_id"]!!.toLong(), ex.requestHeaders.getFirst("X-Device-Id"), form["pan_type"])
            ok(JsonObject().apply { addProperty("success", true) })
        }
        route("POST", "$ns/netdisk/report") { ex, _ ->
            val body = bodyOf(ex)
            val postId = body["post_id"].asLong
            val reporter = currentUser(ex)?.get("id")?.asString ?: ex.requestHeaders.getFirst("X-Device-Id")
            // 同一人对同一 (小说, 网盘) 的再次反馈算重复
            val report = PostEvent(postId, reporter, body.str("provider"))
            val earlier = reports.indexOfFirst { it.copy(at = 0) == report.copy(at = 0) }
            if (earlier < 0) reports += report
            ok(JsonObject().apply {
                addProperty("ok", true); addProperty("duplicated", earlier >= 0)
                addProperty("id", (if (earlier < 0) reports.size else earlier + 1).toLong())
            })
        }
        // 热门搜索词：按服务过的搜索（posts?search= 的第一页）计数，次数多的在前
        route("GET", "$ns/search/hot") { ex, _ ->
            val limit = query(ex)["limit"]?.toIntOrNull() ?: 12
            val counts = requests.filter { it.method == "GET" && it.path.trimEnd('/') == "$ns/posts" && (it.query["page"] ?: "1") == "1" }
                .mapNotNull { it.query["search"]?.trim()?.takeIf(String::isNotEmpty) }
                .groupingBy { it }.eachCount()
            ok(array(counts.entries.sortedByDescending { it.value }.take(limit).map { (keyword, count) ->
                JsonObject().apply { addProperty("keyword", keyword); addProperty("count", count) }
            }))
        }
        route("GET", "$ns/notifications") { ex, _ ->
            val user = currentUser(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            ok(array(notificationsOf(user).sortedByDescending { it.str("date") }))
        }
        route("GET", "$ns/my/posts") { ex, _ ->
            val user = currentUser(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            ok(array(posts().filter { it["author_id"]?.asLong == user["id"].asLong }.sortedByDescending { it.str("date") }.map(::postJson)))
        }
        route("GET", "$ns/my/comments") { ex, _ ->
            val user = currentUser(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            ok(array(ofUser("comments", user).sortedByDescending { it.str("date") }.map { c ->
                JsonObject().apply {
                    listOf("id", "post_id", "content", "date", "status").forEach { add(it, c[it]) }
                    addProperty("post_title", posts().firstOrNull { it["id"].asLong == c["post_id"].asLong }?.str("title"))
                }
            }))
        }
        http.createContext("/") { ex -> handle(ex) }
        http.createContext("/pages/") { ex -> page(ex) }
    }

    private fun route(method: String, path: String, handler: (HttpExchange, MatchResult) -> Reply) {
        routes += Triple(method, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), handler)
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            requests += Request(ex.requestMethod, ex.requestURI.path, query(ex))
            val path = ex.requestURI.path.trimEnd('/')
            val hits = routes.filter { it.second.matches(path) && path !in withoutRoutes }
            val route = hits.firstOrNull { it.first == ex.requestMethod }
            when {
                route != null -> route.third(ex, route.second.matchEntire(path)!!)
                // A REST path matched under another method gets 405 here. WordPress answers that
                // case with 404 rest_no_route, the same as for an unknown path.
                hits.isNotEmpty() -> error(405, "method_not_allowed", "不支持的请求方法")
                else -> error(404, "rest_no_route", "未找到匹配的路由")
            }
        } catch (e: Exception) {
            error(400, "bad_request", e.message ?: "请求无效")
        }
        val bytes = reply.file ?: gson.toJson(reply.body).toByteArray()
        ex.responseHeaders.add("Content-Type", reply.type ?: "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** A page of the site (seed "pages"); {user} shows whom the jmp_ticket it carries was issued for. */
    private fun page(ex: HttpExchange) {
        val html = data.getAsJsonObject("pages").str(ex.requestURI.path.removePrefix("/pages/"))
        val (id, at) = query(ex)["jmp_ticket"]?.let { webTickets.remove(it) } ?: (0L to 0L)
        val user = users().firstOrNull { it["id"].asLong == id }?.takeIf { System.currentTimeMillis() - at <= TICKET_TTL * 1000L }
        val bytes = (html ?: "<html><body>404</body></html>").replace("{user}", user?.str("display_name") ?: "未登录").toByteArray()
        ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        ex.sendResponseHeaders(if (html != null) 200 else 404, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun posts(): List<JsonObject> = data.getAsJsonArray("posts").map { it.asJsonObject }
    private fun users(): List<JsonObject> = data.getAsJsonArray("users").map { it.asJsonObject }
    private fun list(key: String): List<JsonObject> = stateList(key).map { it.asJsonObject }
    private fun now(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))

    /** A page of items as the plugin's paged lists give it: total, page, per_page, items. */
    private fun pageJson(all: List<JsonObject>, q: Map<String, String>, perPage: Int, item: (JsonObject) -> JsonObject) = JsonObject().apply {
        val size = q["per_page"]?.toIntOrNull() ?: perPage
        val number = q["page"]?.toIntOrNull() ?: 1
        addProperty("total", all.size)
        addProperty("page", number)
        addProperty("per_page", size)
        add("items", array(all.drop((number - 1) * size).take(size).map(item)))
    }


    private fun userByEmail(email: String) = users().firstOrNull { it.str("email").equals(email, ignoreCase = true) }

    private fun emailOf(body: JsonObject): String? = body.str("email")?.trim()?.lowercase()?.takeIf { Regex("[^@\\s]+@[^@\\s]+").matches(it) }

    /** A new token for [user], answered as JmLoginResult (login and register). */
    private fun session(user: JsonObject): JsonObject {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user["id"].asLong
        return JsonObject().apply { addProperty("token", token); add("user", userJson(user)) }
    }

    /** Issues a code to [email] into the outbox, at most once per RESEND_AFTER seconds per purpose and address. */
    private fun sendCode(purpose: String, email: String): Reply {
        val now = System.currentTimeMillis()
        val last = codes["$purpose:$email"]
        if (last != null && now - last.second < RESEND_AFTER * 1000L) return error(429, "too_many_requests", "发送太频繁，请稍后再试")
        val code = "%06d".format(Random.nextInt(1_000_000))
        codes["$purpose:$email"] = code to now
        outbox += Mail(email, purpose, code)
        return ok(JsonObject().apply {
            addProperty("sent", true)
            addProperty("expires_in", CODE_TTL)
            addProperty("resend_after", RESEND_AFTER)
        })
    }

    /** True when [code] is the live one sent to [email] for [purpose]; it is used up then. */
    private fun takeCode(purpose: String, email: String, code: String?): Boolean {
        val (sent, at) = codes["$purpose:$email"] ?: return false
        if (sent != code?.trim() || System.currentTimeMillis() - at > CODE_TTL * 1000L) return false
        codes.remove("$purpose:$email")
        return true
    }

    private fun post(m: MatchResult): JsonObject? = m.groupValues[1].toLongOrNull()?.let { id -> posts().firstOrNull { it["id"].asLong == id } }

    /** The comments on a post, held ones included, oldest first. */
    fun commentsOn(postId: Long): List<JsonObject> = list("comments").filter { it["post_id"].asLong == postId }.sortedBy { it.str("date") }

    /** The posts [userId] has bookmarked, in the order they were added. */
    fun bookmarksOf(userId: Long): List<Long> =
        list("bookmarks").filter { it["user_id"].asLong == userId }.map { it["post_id"].asLong }

    /** A list in the state (comments, bookmarks), made empty on first use when the seed has none. */
    private fun stateList(kind: String): JsonArray = data.getAsJsonArray(kind) ?: JsonArray().also { data.add(kind, it) }

    private fun approvedComments(postId: Long): List<JsonObject> = commentsOn(postId).filter { it.str("status") == "approved" }

    /** The site's moderator approves every comment still on hold. */
    fun approvePending() = stateList("comments").forEach { it.asJsonObject.addProperty("status", "approved") }

    /** The entries of a state list (bookmarks, notifications, comments) that belong to [user]. */
    private fun ofUser(kind: String, user: JsonObject): List<JsonObject> = list(kind).filter { it["user_id"].asLong == user["id"].asLong }

    /**
     * Tells a post's author that [actorId] commented on (kind "comment") or liked (kind "like") it; the comment
     * and like routes call this. Nothing is made for a post without an author or for the author's own act.
     */
    private fun notify(postId: Long, kind: String, actorId: Long?) {
        val post = posts().firstOrNull { it["id"].asLong == postId } ?: return
        val authorId = post["author_id"]?.asLong ?: return
        if (authorId == actorId) return
        val actor = users().firstOrNull { it["id"].asLong == actorId }?.str("display_name") ?: "游客"
        val notifications = stateList("notifications")
        notifications.add(JsonObject().apply {
            addProperty("id", "n${notifications.size() + 1}")
            addProperty("user_id", authorId)
            addProperty("type", kind)
            addProperty("text", "$actor ${if (kind == "like") "赞了" else "评论了"}你的帖子：${post.str("title")}")
            addProperty("post_id", postId)
            addProperty("date", now())
            addProperty("read", 0)
        })
    }

    /** What the rankings count: one dated jump / view / like / bookmark of a post each. */
    private fun records(): List<JsonObject> = list("records")

    private fun userOf(record: JsonObject): Long? = record["user"]?.takeUnless { it.isJsonNull }?.asLong

    /** Adds a jump, view, like or bookmark record, which the rankings count. */
    private fun record(kind: String, post: Long, user: Long?) = stateList("records").add(JsonObject().apply {
        addProperty("kind", kind); addProperty("post", post); addProperty("user", user); addProperty("date", now())
    })

    /** Drops [user]'s like or bookmark record on [post] (an unlike, a bookmark removed). */
    private fun unrecord(kind: String, post: Long, user: Long) = stateList("records").asList().removeIf { r ->
        r.asJsonObject.let { it.str("kind") == kind && it["post"].asLong == post && userOf(it) == user }
    }

    private fun currentUser(ex: HttpExchange): JsonObject? {
        val id = ex.requestHeaders.getFirst("X-Jimei-Token")?.let { tokens[it] } ?: return null
        return users().firstOrNull { it["id"].asLong == id }
    }

    /** The user's check-in record (seeded under "checkins", a new one for a user without). */
    private fun checkinOf(ex: HttpExchange): JsonObject? {
        val id = currentUser(ex)?.get("id")?.asLong ?: return null
        val all = data.getAsJsonArray("checkins")
        return all.map { it.asJsonObject }.firstOrNull { it["user_id"].asLong == id } ?: JsonObject().apply {
            addProperty("user_id", id); addProperty("streak", 0); addProperty("total_days", 0); addProperty("points", 0)
            all.add(this)
        }
    }

    private fun checkinJson(c: JsonObject) = JsonObject().apply {
        addProperty("today_checked", c.str("last_date") == LocalDate.now().toString())
        listOf("streak", "total_days", "points").forEach { add(it, c[it]) }
    }

    private fun notificationsOf(user: JsonObject): List<JsonObject> = ofUser("notifications", user)

    /** app_version with its apk_url resolved against this server. */
    private fun versionJson(): JsonObject = data.getAsJsonObject("app_version").deepCopy().apply {
        str("apk_url")?.let { addProperty("apk_url", URI(baseUrl).resolve(it).toString()) }
    }

    /** The served apk: a zip naming the version it stands for. */
    private fun apkOf(version: JsonObject): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("version.txt").apply { time = 0 }) // a fixed time: the same apk on every download
            zip.write("${version["version_code"]} ${version.str("version_name")}".toByteArray())
        }
    }.toByteArray()

    /** A part of a multipart/form-data body, as bytes. */
    private fun partOf(ex: HttpExchange, name: String): ByteArray? {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return null
        val body = ex.requestBody.readBytes().toString(Charsets.ISO_8859_1)
        return body.split("--$boundary").firstOrNull { "name=\"$name\"" in it.substringBefore("\r\n\r\n") }
            ?.substringAfter("\r\n\r\n")?.removeSuffix("\r\n")?.toByteArray(Charsets.ISO_8859_1)
    }

    /** A post as JmPost: category and tag slugs resolved to their objects, with counts over all posts. */
    private fun postJson(p: JsonObject): JsonObject = p.deepCopy().apply {
        remove("editor_pick")
        getAsJsonArray("netdisk_links")?.forEach { it.asJsonObject.remove("real_url") }
        addProperty("comment_count", approvedComments(p["id"].asLong).size)
        add("categories", array(p.strings("categories").mapNotNull { termJson("categories", it) }))
        add("tags", array(p.strings("tags").mapNotNull { termJson("tags", it) }))
    }

    private fun termJson(kind: String, slug: String): JsonObject? {
        val term = data.getAsJsonArray(kind).map { it.asJsonObject }.firstOrNull { it.str("slug") == slug } ?: return null
        return term.deepCopy().apply { addProperty("count", posts().count { slug in it.strings(kind) }) }
    }

    /** A term's slug and name, for matching a filter given by either. */
    private fun termNames(kind: String, slug: String): List<String> =
        listOf(slug) + data.getAsJsonArray(kind).map { it.asJsonObject }.filter { it.str("slug") == slug }.mapNotNull { it.str("name") }

    /** The page/per_page slice of a listing. */
    private fun <T> page(items: List<T>, q: Map<String, String>): List<T> {
        val perPage = q["per_page"]?.toIntOrNull() ?: 20
        val page = q["page"]?.toIntOrNull() ?: 1
        return items.drop((page - 1) * perPage).take(perPage)
    }

    /** A post as WordPress's own WpPost: rendered title/content/excerpt, category ids. */
    private fun wpPostJson(p: JsonObject) = JsonObject().apply {
        // Only these fields are written. WordPress's post object also carries slug, status,
        // author, tags, featured_media and more.
        addProperty("id", p["id"].asLong)
        addProperty("date", p.str("date"))
        addProperty("link", "${baseUrl}?p=${p["id"].asLong}")
        add("title", JsonObject().apply { addProperty("rendered", p.str("title")) })
        add("content", JsonObject().apply { addProperty("rendered", p.str("content_html")) })
        // The excerpt here is the whole plain content_text. WordPress gives an HTML excerpt
        // wrapped in a paragraph and, when none was written, one generated from the content and
        // trimmed to a word limit.
        add("excerpt", JsonObject().apply { addProperty("rendered", p.str("content_text")) })
        add("categories", array(p.strings("categories").mapNotNull { termJson("categories", it)?.get("id") }))
    }

    private fun userJson(u: JsonObject) = JsonObject().apply {
        addProperty("id", u["id"].asLong)
        addProperty("name", u.str("username"))
        addProperty("display_name", u.str("display_name"))
        addProperty("avatar", u.str("avatar"))
        addProperty("email", u.str("email"))
        val registered = u.str("registered")
        addProperty("registered", registered)
        addProperty("registered_ts", registered?.let { LocalDateTime.parse(it, WP_DATE).toInstant(ZoneOffset.UTC).toEpochMilli() } ?: 0)
    }

    private fun bodyOf(ex: HttpExchange): JsonObject =
        JsonParser.parseString(ex.requestBody.readBytes().decodeToString().ifBlank { "{}" }).asJsonObject

    private fun formOf(ex: HttpExchange): Map<String, String> = decodePairs(ex.requestBody.readBytes().decodeToString())

    private fun rendered(text: String?) = JsonObject().apply { addProperty("rendered", text) }

    private fun query(ex: HttpExchange): Map<String, String> = decodePairs(ex.requestURI.rawQuery.orEmpty())

    private fun decodePairs(raw: String): Map<String, String> =
        raw.split("&").filter { "=" in it }.associate {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun ok(body: JsonElement) = Reply(200, body)

    private fun file(bytes: ByteArray, type: String) = Reply(200, JsonObject(), bytes, type)

    private fun error(status: Int, code: String, message: String) = Reply(status, JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
        add("data", JsonObject().apply { addProperty("status", status) })
    })

    private fun array(items: List<JsonElement>) = JsonArray().apply { items.forEach(::add) }
    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
    private fun JsonObject.strings(key: String): List<String> = getAsJsonArray(key)?.map { it.asString }.orEmpty()

    override fun close() = http.stop(0)

    companion object {
        private const val CODE_TTL = 600
        private const val RESEND_AFTER = 60
        private const val TICKET_TTL = 300
        private val WP_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        private const val RANKING_PAGE = 20
        // 排行类型 → 计数的记录；周期 → 往回算的天数（all 不限）
        private val RANKING_KINDS = mapOf("download" to "jump", "read" to "view", "like" to "like", "favorite" to "bookmark")
        private val RANKING_DAYS = mapOf("week" to 7L, "month" to 30L)
        private const val CHECKIN_REWARD = 5

        /** Seeds a new in-memory state from forum-data.json and starts listening. */
        fun start(): ForumServer {
            val text = ForumServer::class.java.getResource("/forum-data.json")!!.readText()
            val data = JsonParser.parseString(text).asJsonObject
            // 种子记录写的是几天前，起服时换成日期，周期排行不随日历过期
            data.getAsJsonArray("records").forEach { r ->
                r.asJsonObject.remove("days_ago")?.let { r.asJsonObject.addProperty("date", LocalDateTime.now().minusDays(it.asLong).withNano(0).toString()) }
            }
            return ForumServer(data).also { it.http.start() }
        }
    }
}
