/*
 * Stand-in for the station's radioapps backend (the /wp-json routes of RadioAppsRetrofitService),
 * which cannot be had here. A small HTTP server on the loopback that answers every route from the
 * data set beside it (data.json): it checks the x-radioapps-key header against the keys it is
 * given (403 otherwise), picks texts by the lang query, pages hosts and pages, computes updates
 * since since_ts, keeps analytics events, device registrations and the recognition tokens it
 * issues, and serves a plain placeholder image for each media URL it names.
 */
package servers.radioapps

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class RadioAppsBackend(
    /** The keys the x-radioapps-key header may carry; a var so a caller can narrow them. */
    @Volatile var acceptedKeys: Set<String>,
    port: Int = 0,
    /** Where the audio stream URLs point; the backend's own /stream/live (404) when absent. */
    private val streamBaseUrl: String? = null,
) {
    /** One answered call: method, path without the query, the key it carried, the status. */
    data class Call(val method: String, val path: String, val key: String?, val status: Int)

    val calls = CopyOnWriteArrayList<Call>()
    val analyticsEvents = CopyOnWriteArrayList<JsonObject>()
    val registrations = CopyOnWriteArrayList<JsonObject>()

    /** What live-status answers: the data set's, unless a caller sets another. */
    @Volatile var liveStatus: JsonObject? = null

    private val tokens = ConcurrentHashMap<String, Long>()
    private val data = javaClass.getResourceAsStream("data.json")!!.reader().use { JsonParser.parseReader(it).asJsonObject }
    private val sectionsTs = data["sections_ts"].asJsonObject
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun start() {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.executor = Executors.newCachedThreadPool { Thread(it, "radioapps-stand-in").apply { isDaemon = true } }
        server.start()
    }

    fun stop() = server.stop(0)

    /** Whether [token] was issued by this backend and has not expired yet. */
    fun isIssuedToken(token: String): Boolean = (tokens[token] ?: 0L) > now()

    private fun answer(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery
        val params = query.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val key = exchange.requestHeaders.getFirst("x-radioapps-key")
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val (status, reply) = when {
            path.startsWith("/media/") -> 200 to placeholderPng(path)
            !path.startsWith("/wp-json/") -> notFound
            key == null || key !in acceptedKeys -> 403 to error("rest_forbidden", "Invalid API key")
            else -> route(method, path, params, body)
        }
        calls += Call(method, path, key, status)
        println("radioapps stand-in: $method $path${query?.let { "?$it" }.orEmpty()} -> $status")
        val bytes = if (reply is ByteArray) reply else reply.toString()
            .replace("{base}", baseUrl).replace("{stream}", streamBaseUrl ?: "$baseUrl/stream/live").toByteArray()
        exchange.responseHeaders.add("Content-Type", if (reply is ByteArray) "image/png" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(method: String, path: String, params: Map<String, String>, body: String): Pair<Int, Any> {
        val lang = params["lang"] ?: "uz-latin"
        if (method == "POST") return when (path) {
            "$API/analytics/event" -> keep(analyticsEvents, body, "platform", "installation_id", "event_type")
                ?.let { 200 to obj("ok" to true, "event_type" to it["event_type"], "ts_utc" to Instant.now().toString()) }
            "$API/device/register" -> keep(registrations, body, "platform", "installation_id", "device_token")?.let {
                200 to obj("ok" to true, "installation_id" to it["installation_id"], "platform" to it["platform"],
                    "device_family" to it["device_family"], "ts_utc" to Instant.now().toString())
            }
            else -> notFound
        } ?: (400 to error("rest_invalid_param", "Missing or blank required fields"))
        if (method != "GET") return notFound
        if (path == "/wp-json/radioapps-shazam/v1/token") return 200 to issueToken()
        val route = path.removePrefix("$API/mobile/").split('/')
        val reply: JsonObject = when (route[0]) {
            "bootstrap" -> section(listOf("app_lite", "contact"), "app", "contact", "resources")
            "app-lite" -> section(listOf("app_lite", "contact", "mobile_apps"), "app", "contact", "mobile_apps")
            "audio-streams" -> section(listOf("audio_streams"), "audio_streams")
            "social-links" -> section(listOf("social_links"), "social_links")
            "video-streams" -> section(listOf("video_streams", "vk_live"), "live_streams", "video_streams")
            // Sent as it stands: VK's description is a map of languages in the app's model too.
            "live-status" -> return 200 to section(listOf("live_status")).also { reply ->
                (liveStatus ?: data["live_status"].asJsonObject).entrySet().forEach { (name, value) -> reply.add(name, value) }
            }
            "updates" -> updates(params["since_ts"]?.toLongOrNull() ?: 0L)
            "schedule" -> when {
                route.size == 2 && route[1] == "days" -> section(listOf("schedule")).apply { add("days", data["days"]) }
                route.size == 3 && route[1] == "day" -> scheduleDay(route[2]) ?: return notFound
                else -> return notFound
            }
            "hosts" -> when (route.size) {
                1 -> paged("hosts", params, "slug", "name", "role", "on_air", "photo")
                2 -> detail("hosts", "host", route[1]) ?: return notFound
                else -> return notFound
            }
            "pages" -> when (route.size) {
                1 -> paged("pages", params, "slug", "order", "menu_label", "title", "hero")
                2 -> detail("pages", "page", route[1]) ?: return notFound
                else -> return notFound
            }
            else -> return notFound
        }
        return 200 to localize(reply, lang)
    }

    /** A reply stamped with the newest time of [sections], carrying the data set's [keys]. */
    private fun section(sections: List<String>, vararg keys: String): JsonObject {
        val ts = sections.maxOf { sectionsTs[it].asLong }
        return obj("updated_at" to Instant.ofEpochSecond(ts).toString(), "updated_at_ts" to ts)
            .apply { keys.forEach { add(it, data[it]) } }
    }

    private fun updates(since: Long): JsonObject = section(sectionsTs.keySet().toList()).apply {
        addProperty("server_ts", now())
        add("sections_ts", sectionsTs)
        add("changed", JsonObject().apply { sectionsTs.entrySet().forEach { (name, ts) -> addProperty(name, ts.asLong > since) } })
    }

    private fun paged(list: String, params: Map<String, String>, vararg fields: String): JsonObject {
        val all = data[list].asJsonArray.map { it.asJsonObject }
        // Like the real backend, per_page is capped, so a large page size still pages.
        val perPage = (params["per_page"]?.toIntOrNull() ?: 10).coerceIn(1, data["max_per_page"].asInt)
        val page = (params["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val items = all.drop((page - 1) * perPage).take(perPage).map { item -> pick(item, *fields) }
        return section(listOf(list)).apply {
            add(list, JsonArray().apply { items.forEach(::add) })
            add("meta", obj("page" to page, "per_page" to perPage, "total" to all.size, "total_pages" to (all.size + perPage - 1) / perPage))
        }
    }

    private fun detail(list: String, name: String, slug: String): JsonObject? {
        val item = data[list].asJsonArray.map { it.asJsonObject }.firstOrNull { it["slug"].asString == slug } ?: return null
        return section(listOf(list)).apply { add(name, item) }
    }

    /** The programmes airing on [day], each joined with its hosts' names and details. */
    private fun scheduleDay(day: String): JsonObject? {
        val label = data["days"].asJsonObject[day] ?: return null
        val hosts = data["hosts"].asJsonArray.associateBy { it.asJsonObject["slug"].asString }
        val entries = JsonArray()
        data["programmes"].asJsonArray.map { it.asJsonObject }
            .filter { programme -> programme["days"].asJsonArray.any { it.asString == day } }
            .forEach { programme ->
                val onAir = programme["hosts"].asJsonArray.mapNotNull { hosts[it.asString]?.asJsonObject }
                entries.add(pick(programme, "id", "start", "end", "programSlug", "program", "cover", "description").apply {
                    add("hosts", JsonArray().apply { onAir.forEach { add(it["name"]) } })
                    add("hosts_details", JsonArray().apply { onAir.forEach { add(pick(it, "slug", "name", "role", "photo")) } })
                })
            }
        return section(listOf("schedule")).apply {
            addProperty("day", day)
            add("label", label)
            add("schedule", entries)
        }
    }

    private fun issueToken(): JsonObject {
        val issuedAt = now()
        val token = UUID.randomUUID().toString()
        tokens[token] = issuedAt + TOKEN_TTL_SECONDS
        return obj("token" to token, "issued_at" to issuedAt, "expires_at" to issuedAt + TOKEN_TTL_SECONDS, "ttl_seconds" to TOKEN_TTL_SECONDS)
    }

    /** Keeps a posted JSON object when every [required] field is a non-blank value. */
    private fun keep(into: MutableList<JsonObject>, body: String, vararg required: String): JsonObject? {
        val posted = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull() ?: return null
        if (required.any { name -> posted[name]?.takeIf { it.isJsonPrimitive }?.asString.isNullOrBlank() }) return null
        return posted.also { into += it }
    }

    /** Replaces each {uz-latin, uz-cyrillic} object by its text in [lang], Latin for any other. */
    private fun localize(element: JsonElement, lang: String): JsonElement = when {
        element.isJsonArray -> JsonArray().apply { element.asJsonArray.forEach { add(localize(it, lang)) } }
        !element.isJsonObject -> element
        element.asJsonObject.has("uz-latin") -> localize(element.asJsonObject[lang] ?: element.asJsonObject["uz-latin"], lang)
        else -> JsonObject().apply { element.asJsonObject.entrySet().forEach { (name, value) -> add(name, localize(value, lang)) } }
    }

    private fun placeholderPng(name: String): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(name.hashCode() and 0xFFFFFF); fillRect(0, 0, 64, 64); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun pick(from: JsonObject, vararg fields: String) =
        JsonObject().apply { fields.forEach { name -> from[name]?.let { add(name, it) } } }

    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = gson.toJsonTree(mapOf(*pairs)).asJsonObject

    private fun error(code: String, message: String) = obj("code" to code, "message" to message)

    private val notFound: Pair<Int, Any> get() = 404 to error("rest_no_route", "No route or item was found")

    private fun now() = System.currentTimeMillis() / 1000L

    private companion object {
        const val API = "/wp-json/radioapps/v3"
        const val TOKEN_TTL_SECONDS = 3600L
        val gson = Gson()
    }
}
