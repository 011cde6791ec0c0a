// Stand-in for the recognition service the SDK's ShazamCatalog queries: serves the match route
// (RecognitionEndpoint) and the artwork, matching query fingerprints against the generated songs.
package servers.recognition

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sytavio.recognition.Searcher
import com.sytavio.sig.SampleRate
import com.sytavio.sig.SigOptions
import com.sytavio.sig.SigType
import com.sytavio.sigx.Fingerprint
import com.sytavio.sigx.SigX
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import servers.audio.Song
import servers.audio.Songs

/**
 * POST /v1/catalog/{storefront}/match takes {"signature": {"uri": data URI}} with a Bearer token
 * that [acceptsToken] (401 otherwise). It answers the best matching song with its offset and
 * frequency skew, or no matches; an unreadable signature raises sh.001, one under a second sh.002.
 * GET /artwork/{id}/{w}x{h}.jpg is a solid square of the song's colour.
 */
class RecognitionServer(private val acceptsToken: (String) -> Boolean, private val songs: List<Song>, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val searcher = Searcher(songs.map(::referenceOf).toTypedArray(), Searcher.Density.High)

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.executor = executor
        server.createContext("/v1/catalog/") { exchange -> exchange.use(::match) }
        server.createContext("/artwork/") { exchange -> exchange.use(::artwork) }
    }

    fun start() = server.start()

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun referenceOf(song: Song): ByteArray =
        SigX(SigType.PROGRESSIVE, SampleRate.fromInt(Songs.SAMPLE_RATE), SigOptions.NORMAL)
            .apply { flow(song.pcm, song.pcm.size / 2) }
            .signature

    private fun match(exchange: HttpExchange) {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (exchange.requestMethod != "POST" || !exchange.requestURI.path.endsWith("/match")) return respond(exchange, 404, null)
        if (token == null || !acceptsToken(token)) return respond(exchange, 401, null)
        val uri = runCatching {
            JsonParser.parseString(exchange.requestBody.readBytes().decodeToString())
                .asJsonObject.getAsJsonObject("signature").get("uri").asString
        }.getOrNull()
        val query = uri?.takeIf { it.startsWith(SIGNATURE_URI_PREFIX) }
            ?.let { runCatching { Base64.getDecoder().decode(it.removePrefix(SIGNATURE_URI_PREFIX)) }.getOrNull() }
        val frames = query?.let(Fingerprint::decode)
        val results = JsonObject()
        val body = JsonObject().apply { add("results", results) }
        when {
            query == null || frames == null -> results.add("exceptions", exceptions("sh.001"))
            frames.size * Fingerprint.FRAME_MS < MIN_QUERY_MS -> results.add("exceptions", exceptions("sh.002"))
            else -> {
                val hit = searcher.search(query)
                results.add("matches", JsonArray())
                if (hit != null) {
                    val song = songs[hit.index.toInt()]
                    results.getAsJsonArray("matches").add(JsonObject().apply {
                        addProperty("id", song.id)
                        add("meta", JsonObject().apply {
                            addProperty("matchOffset", hit.offsetInMs / 1000)
                            addProperty("frequencySkew", hit.frequencySkew)
                        })
                    })
                    body.add("resources", JsonObject().apply { add("shazam-songs", JsonObject().apply { add(song.id, resourceOf(song)) }) })
                }
            }
        }
        respond(exchange, 200, body.toString().toByteArray())
    }

    private fun resourceOf(song: Song) = JsonObject().apply {
        addProperty("title", song.title)
        addProperty("artist", song.artist)
        add("artwork", JsonObject().apply {
            addProperty("url", baseUrl + song.artworkUrlTemplate)
            addProperty("width", ARTWORK_SIZE)
            addProperty("height", ARTWORK_SIZE)
        })
    }

    private fun exceptions(code: String) = JsonArray().apply { add(JsonObject().apply { addProperty("code", code) }) }

    private fun artwork(exchange: HttpExchange) {
        val (id, width, height) = ARTWORK_PATH.matchEntire(exchange.requestURI.path)?.destructured ?: return respond(exchange, 404, null)
        val index = songs.indexOfFirst { it.id == id }
        if (index < 0 || width.toInt() !in 1..ARTWORK_SIZE || height.toInt() !in 1..ARTWORK_SIZE) return respond(exchange, 404, null)
        val image = BufferedImage(width.toInt(), height.toInt(), BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = ARTWORK_COLOURS[index % ARTWORK_COLOURS.size]
            fillRect(0, 0, image.width, image.height)
            dispose()
        }
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
        respond(exchange, 200, jpeg, "image/jpeg")
    }

    private fun respond(exchange: HttpExchange, status: Int, body: ByteArray?, contentType: String = "application/json; charset=utf-8") {
        if (body != null) exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(status, body?.size?.toLong() ?: -1L)
        body?.let(exchange.responseBody::write)
    }

    private companion object {
        const val SIGNATURE_URI_PREFIX = "data:audio/vnd.shazam.sig;base64,"
        const val MIN_QUERY_MS = 1_000
        const val ARTWORK_SIZE = 1_200
        val ARTWORK_PATH = Regex("/artwork/([^/]+)/(\\d{1,4})x(\\d{1,4})\\.jpg")
        val ARTWORK_COLOURS = listOf(Color(0xE0, 0x7A, 0x1F), Color(0x1F, 0x6F, 0xB4), Color(0x3C, 0x9A, 0x4E))
    }
}
