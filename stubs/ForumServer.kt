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
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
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

    val events = CopyOnWriteArrayList<StatsEvent>()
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
        route("GET", "$ns/user/bookmarks") { ex, _ ->
            val user = currentUser(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            val ids = ofUser("bookmarks", user).map { it["post_id"].asLong }
            ok(array(ids.mapNotNull { id -> posts().firstOrNull { it["id"].asLong == id } }.map(::postJson)))
        }
        route("DELETE", "$ns/user/bookmarks") { ex, _ ->
            val user = currentUser(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            val postId = query(ex)["post_id"]?.toLongOrNull() ?: return@route error(400, "invalid_post", "缺少 post_id")
            data.getAsJsonArray("bookmarks").asList().removeAll(ofUser("bookmarks", user).filter { it["post_id"].asLong == postId })
            ok(JsonObject().apply { addProperty("bookmarked", false); addProperty("post_id", postId) })
        }
        route("GET", "$ns/notifications") { ex, _ ->
            val user = currentUser(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            ok(array(ofUser("notifications", user).sortedByDescending { it.str("date") }))
        }
        route("GET", "$ns/notifications/unread") { ex, _ ->
            val user = currentUser(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            ok(JsonObject().apply { addProperty("count", ofUser("notifications", user).count { it["read"].asInt == 0 }) })
        }
        route("POST", "$ns/notifications/read") { ex, _ ->
            val user = currentUser(ex) ?: return@route error(401, "not_logged_in", "未登录或登录已过期")
            ofUser("notifications", user).forEach { it.addProperty("read", 1) }
            ok(JsonObject().apply { addProperty("ok", true) })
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
    }

    private fun route(method: String, path: String, handler: (HttpExchange, MatchResult) -> Reply) {
        routes += Triple(method, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), handler)
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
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

    /** The entries of a state list (bookmarks, notifications, comments) that belong to [user]. */
    private fun ofUser(kind: String, user: JsonObject): List<JsonObject> =
        data.getAsJsonArray(kind).map { it.asJsonObject }.filter { it["user_id"].asLong == user["id"].asLong }

    /**
     * Tells a post's author that [actorId] commented on (kind "comment") or liked (kind "like") it; the comment
     * and like routes call this. Nothing is made for a post without an author or for the author's own act.
     */
    fun notify(postId: Long, kind: String, actorId: Long?) {
        val post = posts().firstOrNull { it["id"].asLong == postId } ?: return
        val authorId = post["author_id"]?.asLong ?: return
        if (authorId == actorId) return
        val actor = users().firstOrNull { it["id"].asLong == actorId }?.str("display_name") ?: "游客"
        val notifications = data.getAsJsonArray("notifications")
        notifications.add(JsonObject().apply {
            addProperty("id", "n${notifications.size() + 1}")
            addProperty("user_id", authorId)
            addProperty("type", kind)
            addProperty("text", "$actor ${if (kind == "like") "赞了" else "评论了"}你的帖子：${post.str("title")}")
            addProperty("post_id", postId)
            addProperty("date", LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
            addProperty("read", 0)
        })
    }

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
