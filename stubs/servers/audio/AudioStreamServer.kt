// Stand-in for the station's audio stream: an endless raw PCM stream of the generated songs.
package servers.audio

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.min

/**
 * Any GET is answered with [songs] back to back, over and over, as mono little-endian 16-bit PCM at
 * [Songs.SAMPLE_RATE], sent at the pace it plays, until the client goes away.
 */
class AudioStreamServer(private val songs: List<Song>, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.executor = executor
        server.createContext("/") { exchange -> exchange.use(::stream) }
    }

    fun start() = server.start()

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun stream(exchange: HttpExchange) {
        exchange.responseHeaders.add("Content-Type", "audio/pcm;rate=${Songs.SAMPLE_RATE};channels=1;bits=16;endian=little")
        exchange.sendResponseHeaders(200, 0)
        val bytesPerSecond = Songs.SAMPLE_RATE * 2
        val startedMs = System.currentTimeMillis()
        var sentBytes = 0L
        try {
            while (true) {
                for (song in songs) {
                    for (from in song.pcm.indices step bytesPerSecond / 10) {
                        val length = min(bytesPerSecond / 10, song.pcm.size - from)
                        exchange.responseBody.write(song.pcm, from, length)
                        sentBytes += length
                        Thread.sleep(maxOf(0L, startedMs + sentBytes * 1000 / bytesPerSecond - System.currentTimeMillis()))
                    }
                }
            }
        } catch (gone: IOException) {
            // The client closed the stream.
        } catch (stopped: InterruptedException) {
            // The server is stopping.
        }
    }
}
