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
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

class ForumServer private constructor(private val data: JsonObject) : AutoCloseable {

    /** One stats/event as it arrived: the body's fields and the X-Device-Id header. */
    data class StatsEvent(val event: String, val deviceId: String?, val headerDeviceId: String?)

    /** One app/more/click as it arrived (JmMoreClickRequest's fields). */
    data class MoreClick(val entryId: String, val groupId: String, val version: Int)

    /**
     * A mail the site would send (purpose "register" or "reset"). The stub sends no mail: it keeps each one
     * in [outbox] instead, where tests and the start example read the codes.
     */
    data class Mail(val to: String, val purpose: String, val code: String)

    private class Reply(val status: Int, val body: JsonElement)

    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val tokens = ConcurrentHashMap<String, Long>()
    private val routes = mutableListOf<Triple<String, Regex, (HttpExchange, MatchResult) -> Reply>>()

    val events = CopyOnWriteArrayList<StatsEvent>()
    val outbox = CopyOnWriteArrayList<Mail>()
    val moreClicks = CopyOnWriteArrayList<MoreClick>()
    // web ticket → the id of the user it was issued for and when (ms); a page it opens uses it up
    val webTickets = ConcurrentHashMap<String, Pair<Long, Long>>()
    // "purpose:email" → the last code sent there and when (ms); a code is used up by the request it passes
    private val codes = ConcurrentHashMap<String, Pair<String, Long>>()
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
                add("version", data["app_version"])
            })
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
        http.createContext("/") { ex -> handle(ex) }
        http.createContext("/pages/") { ex -> page(ex) }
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
        val registered = u.str("registered")
        addProperty("registered", registered)
        addProperty("registered_ts", registered?.let { LocalDateTime.parse(it, WP_DATE).toInstant(ZoneOffset.UTC).toEpochMilli() } ?: 0)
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
        private const val CODE_TTL = 600
        private const val RESEND_AFTER = 60
        private const val TICKET_TTL = 300
        private val WP_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        /** Seeds a new in-memory state from forum-data.json and starts listening. */
        fun start(): ForumServer {
            val text = ForumServer::class.java.getResource("/forum-data.json")!!.readText()
            return ForumServer(JsonParser.parseString(text).asJsonObject).also { it.http.start() }
        }
    }
}
