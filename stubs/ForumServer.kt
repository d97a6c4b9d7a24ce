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
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ForumServer private constructor(val data: JsonObject) : AutoCloseable {

    /** One stats/event as it arrived: the body's fields and the X-Device-Id header. */
    data class StatsEvent(val event: String, val deviceId: String?, val headerDeviceId: String?)

    private class Reply(val status: Int, val body: JsonElement, val file: ByteArray? = null, val type: String? = null)

    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val tokens = ConcurrentHashMap<String, Long>()
    private val avatars = ConcurrentHashMap<Long, ByteArray>()
    private val routes = mutableListOf<Triple<String, Regex, (HttpExchange, MatchResult) -> Reply>>()

    /** One request as it arrived: method, path and the decoded query. */
    data class Request(val method: String, val path: String, val query: Map<String, String>)

    val events = CopyOnWriteArrayList<StatsEvent>()
    val requests = CopyOnWriteArrayList<Request>()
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
            val more = data.getAsJsonObject("more")
            val version = more["version"].asInt
            if (query(ex)["v"]?.toIntOrNull() == version) {
                ok(JsonObject().apply { addProperty("version", version); addProperty("unchanged", true) })
            } else ok(more)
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
            val found = posts().sortedByDescending { it.str("date") }.filter { p ->
                (ids.isEmpty() || p.strings("categories").any { termJson("categories", it)?.get("id")?.asLong in ids }) &&
                    (q["search"].isNullOrBlank() || p.str("title").orEmpty().contains(q["search"]!!, ignoreCase = true))
            }
            val pageItems = page(found, q)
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
            val token = UUID.randomUUID().toString().replace("-", "")
            tokens[token] = user["id"].asLong
            ok(JsonObject().apply { addProperty("token", token); add("user", userJson(user)) })
        }
        route("POST", "$ns/auth/logout") { ex, _ ->
            val dropped = ex.requestHeaders.getFirst("X-Jimei-Token")?.let { tokens.remove(it) } != null
            ok(JsonObject().apply { addProperty("ok", dropped) })
        }
        route("GET", "$ns/auth/me") { ex, _ ->
            val user = currentUser(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            ok(userJson(user))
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
        http.createContext("/") { ex -> handle(ex) }
    }

    private fun route(method: String, path: String, handler: (HttpExchange, MatchResult) -> Reply) {
        routes += Triple(method, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), handler)
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            requests += Request(ex.requestMethod, ex.requestURI.path, query(ex))
            val path = ex.requestURI.path.trimEnd('/')
            val hits = routes.filter { it.second.matches(path) }
            val route = hits.firstOrNull { it.first == ex.requestMethod }
            when {
                route != null -> route.third(ex, route.second.matchEntire(path)!!)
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

    private fun posts(): List<JsonObject> = data.getAsJsonArray("posts").map { it.asJsonObject }
    private fun users(): List<JsonObject> = data.getAsJsonArray("users").map { it.asJsonObject }

    /** What the rankings count: one dated jump / view / like / bookmark of a post each. */
    private fun records(): List<JsonObject> = data.getAsJsonArray("records").map { it.asJsonObject }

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

    private fun notificationsOf(user: JsonObject): List<JsonObject> =
        data.getAsJsonArray("notifications").map { it.asJsonObject }.filter { it["user_id"].asLong == user["id"].asLong }

    /** app_version with its apk_url resolved against this server. */
    private fun versionJson(): JsonObject = data.getAsJsonObject("app_version").deepCopy().apply {
        str("apk_url")?.let { addProperty("apk_url", URI(baseUrl).resolve(it).toString()) }
    }

    /** The served apk: a zip naming the version it stands for. */
    private fun apkOf(version: JsonObject): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("version.txt"))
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
        addProperty("id", p["id"].asLong)
        addProperty("date", p.str("date"))
        addProperty("link", "${baseUrl}?p=${p["id"].asLong}")
        add("title", JsonObject().apply { addProperty("rendered", p.str("title")) })
        add("content", JsonObject().apply { addProperty("rendered", p.str("content_html")) })
        add("excerpt", JsonObject().apply { addProperty("rendered", p.str("content_text")) })
        add("categories", array(p.strings("categories").mapNotNull { termJson("categories", it)?.get("id") }))
    }

    private fun userJson(u: JsonObject) = JsonObject().apply {
        addProperty("id", u["id"].asLong)
        addProperty("name", u.str("username"))
        addProperty("display_name", u.str("display_name"))
        addProperty("avatar", u.str("avatar"))
        addProperty("email", u.str("email"))
    }

    private fun bodyOf(ex: HttpExchange): JsonObject =
        JsonParser.parseString(ex.requestBody.readBytes().decodeToString().ifBlank { "{}" }).asJsonObject

    private fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }.associate {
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
