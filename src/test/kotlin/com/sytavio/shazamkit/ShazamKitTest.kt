/*
 * Runs the SDK's public calls against local recognition and backend servers: streaming and
 * one-shot sessions, signature generation, custom catalogs, logging, and each match error. JUnit
 * makes a new instance for every test, so each test gets a fresh backend and a token fetched from
 * it at construction. Audio is sliced from the generated songs by milliseconds using BYTES_PER_MS.
 * The helpers create a new session or generator on every call, so no state carries over between
 * queries.
 */
package com.sytavio.shazamkit

import com.brabetro.dono25.TestBackend
import com.brabetro.dono25.data.remote.NetworkModule
import java.net.URL
import java.util.Base64
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import servers.audio.Song
import servers.audio.Songs

/**
 * The SDK's public calls against the recognition server stand-in on the loopback, fed the
 * generated songs.
 */
@RunWith(RobolectricTestRunner::class)
class ShazamKitTest {
    private val backend = TestBackend.fresh()

    /** A token the backend issued, fetched the way the app fetches it. */
    private val token = runBlocking { NetworkModule.api.getShazamToken()!!.token!! }

    @After
    fun quietLogs() {
        // Some tests turn logging on, and this keeps it from leaking into the next test.
        ShazamKit.allowLogs = false
    }

    @Test
    fun streamingSessionMatchesTheSongItIsFed() = runBlocking {
        val song = Songs.all[1]
        val session = streamingSession()
        // The collector is started before any audio is fed, so no result is emitted before it
        // subscribes.
        val match = async(Dispatchers.Default) {
            session.recognitionResults().filterIsInstance<MatchResult.Match>().first()
        }
        val item = withTimeout(20_000) {
            // The whole song is fed again and again until the collector has a match, because one
            // pass may end before a result arrives.
            while (!match.isCompleted) feed(session, song.pcm)
            match.await()
        }.matchedMediaItems.single()
        assertEquals(song.title, item.title)
        assertEquals(song.artist, item.artist)
    }

    @Test
    fun sessionMatchesAWindowOfASongWithItsOffsetAndArtwork() = runBlocking {
        val song = Songs.all[2]
        val result = matchOnServer(signatureOf(pcm(song, fromMs = 2000, toMs = 5000)))
        val item = (result as MatchResult.Match).matchedMediaItems.single()
        assertEquals(song.title, item.title)
        assertEquals(song.id, item.shazamID)
        // The window starts 2000 ms into the song, so the offset must land within 100 ms of that;
        // the skew is 0 because the audio is unshifted.
        assertEquals(2000f, item.matchOffsetInMs!!, 100f)
        assertEquals(0f, item.frequencySkew)
        assertEquals(URL(TestBackend.recognition.baseUrl + "artwork/${song.id}/800x800.jpg"), item.artworkURL)
    }

    @Test
    fun signatureGeneratorCoversTheAppendedAudioInWholeOrInChunks() = runBlocking {
        val audio = pcm(Songs.all[0], fromMs = 0, toMs = 3000)
        val whole = signatureOf(audio)
        val generator = signatureGenerator()
        // The chunks are 1000 bytes each, and the last one is shortened by minOf to the audio's
        // end. The result must equal the signature generated from the whole window at once.
        for (from in audio.indices step 1000) {
            val chunk = audio.copyOfRange(from, minOf(from + 1000, audio.size))
            generator.append(chunk, chunk.size, 0L)
        }
        assertEquals(3000L, whole.durationInMs)
        assertEquals(whole, generator.generateSignature())
        assertNotEquals(whole, signatureOf(pcm(Songs.all[1], fromMs = 0, toMs = 3000)))
    }

    @Test
    fun customCatalogSessionFindsTheSongLocally() = runBlocking {
        val catalog = ShazamKit.createCustomCatalog()
        val catalogData = Songs.all.map { song ->
            val reference = Base64.getEncoder().encodeToString(signatureOf(song.pcm).dataRepresentation)
            """{"id": "${song.id}", "signature": "$reference", "mediaItem": {"${MediaItem.TITLE}": "${song.title}"}}"""
        }.joinToString("\n")
        catalog.addFromCatalog(catalogData.byteInputStream())
        val song = Songs.all[0]
        val session = (ShazamKit.createSession(catalog) as ShazamKitResult.Success).data
        // The window starts at 4000 ms, so the local match must report an offset near 4000.
        val item = (session.match(signatureOf(pcm(song, fromMs = 4000, toMs = 7000))) as MatchResult.Match)
            .matchedMediaItems.single()
        assertEquals(song.title, item.title)
        assertEquals(4000f, item.matchOffsetInMs!!, 100f)
    }

    @Test
    fun allowLogsSwitchesTheSdkLogging() = runBlocking {
        val session = streamingSession()
        // Nobody collects results, so the signature fills up to the catalog's 12 s and skips the rest.
        ShazamKit.allowLogs = true
        // All songs are joined into one long stream, so the signature reaches its duration limit
        // and a skip message is logged.
        feed(session, Songs.all.fold(ByteArray(0)) { audio, song -> audio + song.pcm })
        withTimeout(10_000) { while (skippedChunkLogs() == 0) delay(20) }
        ShazamKit.allowLogs = false
        // The log is cleared only after logging is off, so anything counted afterwards can only
        // come from the second feed.
        ShadowLog.clear()
        feed(session, Songs.all[0].pcm)
        // 300 ms gives the session time to log something if logging were still on.
        delay(300)
        assertEquals(0, skippedChunkLogs())
    }

    @Test
    fun tokenTheBackendDidNotIssueGivesUnauthorized() = runBlocking {
        // The recognition server accepts only tokens the backend issued, so an arbitrary string is
        // rejected as unauthorized.
        val result = matchOnServer(signatureOf(pcm(Songs.all[0], fromMs = 0, toMs = 3000)), token = "not-issued")
        assertEquals(MatchError.UNAUTHORIZED, (result as MatchResult.Error).exception.matchError)
    }

    @Test
    fun silenceGivesNoMatch() = runBlocking {
        // Three seconds of zero bytes has the length of a valid query but no content to match.
        assertTrue(matchOnServer(signatureOf(ByteArray(3000 * BYTES_PER_MS))) is MatchResult.NoMatch)
    }

    @Test
    fun emptyAudioGivesProvidedEmptyAudioData() = runBlocking {
        val session = streamingSession()
        val error = async(Dispatchers.Default) { session.recognitionResults().first() }
        // Errors reach only a subscribed collector, so the empty audio is handed over until one has.
        withTimeout(10_000) {
            while (!error.isCompleted) {
                // Empty chunks with zero length are sent every 10 ms until the collector receives
                // the error.
                session.matchStream(ByteArray(0), 0, 0L)
                delay(10)
            }
        }
        assertEquals(MatchError.PROVIDED_EMPTY_AUDIO_DATA, (error.await() as MatchResult.Error).exception.matchError)
    }

    @Test
    fun unreadableAndTooShortSignaturesGiveTheirMatchErrors() = runBlocking {
        val short = signatureOf(pcm(Songs.all[0], fromMs = 0, toMs = 500))
        // The copy claims 3000 ms, so the duration check passes and only its three bytes of data
        // can be rejected.
        val unreadable = short.copy(dataRepresentation = byteArrayOf(1, 2, 3), durationInMs = 3000)
        assertEquals(MatchError.INVALID_SIGNATURE_DURATION, (matchOnServer(short) as MatchResult.Error).exception.matchError)
        assertEquals(MatchError.INVALID_SIGNATURE, (matchOnServer(unreadable) as MatchResult.Error).exception.matchError)
    }

    private fun catalog(token: String) = ShazamKit.createShazamCatalog({ DeveloperToken(token) }, Locale("uz", "UZ"))

    /**
     * A new server catalog and session are built on each call, and the token defaults to the one
     * the backend issued.
     */
    private suspend fun matchOnServer(signature: Signature, token: String = this.token): MatchResult =
        (ShazamKit.createSession(catalog(token)) as ShazamKitResult.Success).data.match(signature)

    private suspend fun streamingSession(): StreamingSession =
        (ShazamKit.createStreamingSession(catalog(token), AudioSampleRateInHz.SAMPLE_RATE_16000, READ_BUFFER_BYTES)
            as ShazamKitResult.Success).data

    private suspend fun signatureGenerator(): SignatureGenerator =
        (ShazamKit.createSignatureGenerator(AudioSampleRateInHz.SAMPLE_RATE_16000) as ShazamKitResult.Success).data

    private suspend fun signatureOf(audio: ByteArray): Signature =
        signatureGenerator().apply { append(audio, audio.size, System.currentTimeMillis()) }.generateSignature()

    /**
     * Slicing is done in whole milliseconds; for example, from 2000 to 5000 ms covers bytes from
     * 2000 × BYTES_PER_MS to 5000 × BYTES_PER_MS.
     */
    private fun pcm(song: Song, fromMs: Int, toMs: Int) = song.pcm.copyOfRange(fromMs * BYTES_PER_MS, toMs * BYTES_PER_MS)

    /**
     * Hands [audio] over in read-buffer blocks at about 25 times the pace it plays, timestamped as
     * the app does.
     */
    private suspend fun feed(session: StreamingSession, audio: ByteArray) {
        var timestampMs = System.currentTimeMillis()
        // Only whole blocks are sent: a trailing partial block is dropped, and audio shorter than
        // one block sends nothing.
        for (from in 0..audio.size - READ_BUFFER_BYTES step READ_BUFFER_BYTES) {
            session.matchStream(audio.copyOfRange(from, from + READ_BUFFER_BYTES), READ_BUFFER_BYTES, timestampMs)
            // Each block advances the timestamp by the milliseconds it plays; at a 16000 Hz rate
            // that is 8192 / 32 = 256 ms per block.
            timestampMs += READ_BUFFER_BYTES / BYTES_PER_MS
            // About 256 ms of audio every 10 ms gives the pace described above.
            delay(10)
        }
    }

    /**
     * Only messages under the "ShazamKit" tag that contain "Signature Duration reached" are
     * counted.
     */
    private fun skippedChunkLogs() = ShadowLog.getLogsForTag("ShazamKit").count { "Signature Duration reached" in it.msg }

    private companion object {
        const val READ_BUFFER_BYTES = 8_192
        /**
         * Each sample takes two bytes, so bytes per millisecond is the sample rate over 1000,
         * times 2.
         */
        const val BYTES_PER_MS = Songs.SAMPLE_RATE / 1000 * 2
    }
}
