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
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ForumServer private constructor(private val data: JsonObject) : AutoCloseable {

    /** One stats/event as it arrived: the body's fields and the X-Device-Id header. */
    data class StatsEvent(val event: String, val deviceId: String?, val headerDeviceId: String?)

    private class Reply(val status: Int, val body: JsonElement)

    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val tokens = ConcurrentHashMap<String, Long>()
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
        route("GET", "$ns/app/version") { _, _ -> ok(data["app_version"]) }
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
                add("version", data["app_version"])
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
        val bytes = gson.toJson(reply.body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun posts(): List<JsonObject> = data.getAsJsonArray("posts").map { it.asJsonObject }
    private fun users(): List<JsonObject> = data.getAsJsonArray("users").map { it.asJsonObject }

    private fun currentUser(ex: HttpExchange): JsonObject? {
        val id = ex.requestHeaders.getFirst("X-Jimei-Token")?.let { tokens[it] } ?: return null
        return users().firstOrNull { it["id"].asLong == id }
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
        /** Seeds a new in-memory state from forum-data.json and starts listening. */
        fun start(): ForumServer {
            val text = ForumServer::class.java.getResource("/forum-data.json")!!.readText()
            return ForumServer(JsonParser.parseString(text).asJsonObject).also { it.http.start() }
        }
    }
}
