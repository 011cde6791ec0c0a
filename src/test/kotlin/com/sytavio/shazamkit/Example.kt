/*
 * Prints what a three-second window of each of two generated songs matches in two catalogs: a
 * server catalog and a custom catalog built locally from both songs. A backend server is started
 * first to issue tokens. A recognition server is started next and accepts only those tokens. Both
 * base URLs go into system properties before the token is fetched through NetworkModule, and both
 * servers are stopped at the end. Every signature comes from a fresh 16 kHz generator that is fed
 * its whole PCM slice at once.
 */
package com.sytavio.shazamkit

import com.brabetro.dono25.data.remote.NetworkModule
import java.util.Base64
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import servers.audio.Songs
import servers.radioapps.RadioAppsBackend
import servers.recognition.RecognitionServer

/**
 * The SDK's example (README), not a test: run with -Dtest=Example. Signatures of three seconds of
 * two generated songs, each matched against the Shazam catalog (the recognition stand-in, with a
 * token from the backend stand-in) and against a custom catalog built from the songs.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun example() = runBlocking {
        // Routing Robolectric's log to stdout lets the SDK's own log lines appear next to the
        // printed results.
        ShadowLog.stream = System.out
        ShazamKit.allowLogs = true
        val backend = RadioAppsBackend(setOf("YOUR_API_KEY", "YOUR_AUTOMOTIVE_API_KEY", "YOUR_ANDROID_API_KEY", "YOUR_ANDROID_AUTOMOTIVE_API_KEY")).apply { start() }
        System.setProperty("radioapps.baseUrl", backend.baseUrl)
        val recognition = RecognitionServer(acceptsToken = backend::isIssuedToken, songs = Songs.all).apply { start() }
        System.setProperty("shazamkit.baseUrl", recognition.baseUrl)
        val token = NetworkModule.api.getShazamToken()!!.token!!

        // Each call builds its own generator, so signatures never share appended audio.
        suspend fun signatureOf(pcm: ByteArray): Signature {
            val generator = (ShazamKit.createSignatureGenerator(AudioSampleRateInHz.SAMPLE_RATE_16000) as ShazamKitResult.Success).data
            generator.append(pcm, pcm.size, System.currentTimeMillis())
            return generator.generateSignature()
        }
        val songs = Songs.all.take(2)
        val custom = ShazamKit.createCustomCatalog()
        // The catalog is read as one JSON object per line, and each line holds a song's id, its
        // whole-song signature in Base64, and its title and artist. The lambda given to
        // joinToString cannot suspend, so runBlocking wraps the signature call.
        custom.addFromCatalog(songs.joinToString("\n") { song ->
            val reference = Base64.getEncoder().encodeToString(runBlocking { signatureOf(song.pcm) }.dataRepresentation)
            """{"id": "${song.id}", "signature": "$reference", "mediaItem": {"${MediaItem.TITLE}": "${song.title}", "${MediaItem.ARTIST}": "${song.artist}"}}"""
        }.byteInputStream())
        val catalogs = listOf("Shazam" to ShazamKit.createShazamCatalog({ DeveloperToken(token) }, Locale("uz", "UZ")), "custom" to custom)

        for ((index, song) in songs.withIndex()) {
            // Song 0 is queried from 1000 ms and song 1 from 3000 ms, so the reported match
            // offsets should differ.
            val fromMs = 1000 + 2000 * index
            // Each sample takes two bytes, so one millisecond is the sample rate divided by 1000,
            // times 2.
            val bytesPerMs = Songs.SAMPLE_RATE / 1000 * 2
            val signature = signatureOf(song.pcm.copyOfRange(fromMs * bytesPerMs, (fromMs + 3000) * bytesPerMs))
            for ((name, catalog) in catalogs) {
                // A new session is made for every song and catalog pair.
                val session = (ShazamKit.createSession(catalog) as ShazamKitResult.Success).data
                when (val result = session.match(signature)) {
                    is MatchResult.Match -> result.matchedMediaItems.forEach {
                        println("example: ${song.title} from $fromMs ms against the $name catalog: \"${it.title}\" by ${it.artist} at ${it.matchOffsetInMs} ms")
                    }
                    is MatchResult.NoMatch -> println("example: ${song.title} against the $name catalog: no match")
                    is MatchResult.Error -> println("example: ${song.title} against the $name catalog: ${result.exception.matchError}")
                }
            }
        }
        recognition.stop()
        backend.stop()
    }
}
