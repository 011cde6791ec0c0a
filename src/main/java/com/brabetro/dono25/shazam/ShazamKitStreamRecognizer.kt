/*
 * Feeds decoded PCM from a stream URL into a streaming recognition session and publishes status,
 * errors and confirmed matches on a replaying shared flow. start() builds the catalog and a muted
 * player whose callback copies each buffer into a channel. consumeAudio checks each chunk's
 * format, creates the session lazily, carries partial frames across buffers, downmixes to 16-bit
 * mono, and cuts the accumulated audio into fixed-size windows stamped with a running audio clock.
 * collectResults needs the same key on consecutive Match results before emitting, and drops the
 * session after repeated recoverable errors. Both coroutines and stop() share these fields through
 * the one-at-a-time dispatcher, and stop() clears them so start() can run again.
 */
package com.brabetro.dono25.shazam

import android.content.Context
import android.media.AudioFormat
import android.util.Log
import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.DeveloperToken
import com.sytavio.shazamkit.DeveloperTokenProvider
import com.sytavio.shazamkit.MatchError
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.ShazamKit
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.StreamingSession
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Streams PCM to ShazamKit and emits matches after two confirmations.
 */
class ShazamKitStreamRecognizer(
    private val context: Context,
    private val streamUrl: String,
    private val developerToken: String
) : StreamRecognizer {
    /**
     * READ_BUFFER_TARGET_MS sets how much audio each matchStream call gets; computeReadBufferBytes
     * clamps the resulting byte count between the MIN and MAX values.
     */
    private companion object {
        private const val TAG = "ShazamKit"
        private const val READ_BUFFER_MIN_BYTES = 8_192
        private const val READ_BUFFER_MAX_BYTES = 98_304
        private const val READ_BUFFER_TARGET_MS = 250
        private const val MATCH_REQUIRED_CONFIRMATIONS = 2 // Require multiple confirmations for stability
    }

    /**
     * Pairs a buffer with how many leading bytes are valid; the array may be longer than length,
     * or may be the caller's own array.
     */
    private data class PcmBytes(
        val bytes: ByteArray,
        val length: Int
    )

    /**
     * One callback buffer copied out of the player, with its format and the player's timestamp; as
     * built in start(), meaningfulLengthInBytes equals bytes.size.
     */
    private data class AudioChunk(
        val bytes: ByteArray,
        val meaningfulLengthInBytes: Int,
        val sampleRate: Int,
        val channelCount: Int,
        val encoding: Int,
        val timestampMs: Long
    )
    /**
     * replay = 1 hands a late collector the latest event, and the extra buffer lets emit return
     * without waiting until 64 events are queued.
     */
    private val _events = MutableSharedFlow<RecognitionEvent>(replay = 1, extraBufferCapacity = 64)
    override val events: Flow<RecognitionEvent> = _events.asSharedFlow()

    /**
     * Non-null from start() until stop(); start() treats it as the already-running flag.
     */
    private var pcmPlayer: StreamPcmPlayer? = null
    private var audioChunks: Channel<AudioChunk>? = null
    /**
     * Setting this to null is how a format change and the error limit both ask consumeAudio to
     * build a fresh session on its next chunk.
     */
    private var session: StreamingSession? = null
    /**
     * Collector for the current session's results; it is cancelled when a replacement session is
     * made.
     */
    private var resultsJob: Job? = null
    // One coroutine at a time: consumeAudio and collectResults share the buffer, session and clock.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1))
    /**
     * Window size in bytes for the current session, fixed when the session is created; zero while
     * stopped.
     */
    private var sessionReadBufferBytes = 0
    /**
     * Format of the previous chunk, used to notice a rate or channel change; null until the first
     * chunk arrives.
     */
    private var streamSampleRate: Int? = null
    private var streamChannelCount: Int? = null
    /**
     * Mono 16-bit audio waiting to fill a window; only the first monoBufferLen bytes are valid,
     * and appendMono grows the array by doubling.
     */
    private var monoBuffer = ByteArray(64 * 1024)
    private var monoBufferLen = 0
    /**
     * Start time in ms of the next window; seeded from a chunk timestamp after a reset, then
     * advanced by computed duration instead of being re-read from chunks.
     */
    private var audioClockMs: Long? = null
    /**
     * Bytes of an incomplete frame left over from the previous chunk, which alignPcmFrames puts in
     * front of the next one.
     */
    private var pendingFrameBytes: ByteArray? = null
    private var pendingFrameLen = 0

    /**
     * Key of the last emitted match; repeats of it are ignored, so a track is reported once until
     * a different one is accepted or stop() runs.
     */
    private var lastMatchShazamId: String? = null

    // Confirmation stability mechanism
    private var pendingStableId: String? = null
    /**
     * pendingStableId holds the key seen last, and pendingCount how many Match results in a row
     * carried it.
     */
    private var pendingCount = 0

    // Error handling for non-fatal errors
    private var consecutiveNonFatalErrors = 0

    /**
     * Sets up once per start/stop cycle. A blank token emits an Error and returns with nothing
     * started; otherwise the catalog, channel and muted player are built, Listening is emitted,
     * and consumeAudio is launched on the single-threaded scope.
     */
    override suspend fun start() {
        if (pcmPlayer != null) return
        if (developerToken.isBlank()) {
            val error = "Missing Shazam developer token from backend."
            Log.e(TAG, error)
            _events.emit(RecognitionEvent.Error(error))
            return
        }
        Log.d(TAG, "Starting ShazamKit stream recognition")
        _events.emit(RecognitionEvent.Status("Preparing…"))

        // The provider hands back the same fixed token every time it is asked.
        val tokenProvider = DeveloperTokenProvider { DeveloperToken(developerToken) }
        val catalog = ShazamKit.createShazamCatalog(tokenProvider, Locale.getDefault())
        Log.d(TAG, "ShazamKit catalog created successfully")

        val chunks = Channel<AudioChunk>(Channel.BUFFERED)
        audioChunks = chunks

        // The callback copies the remaining bytes into a new array, so a chunk does not share the
        // player's buffer; trySend drops the chunk instead of blocking when the channel is full or
        // closed.
        val player = StreamPcmPlayer(
            context = context,
            streamUrl = streamUrl,
            onPcmBuffer = { buffer, format, chunkTimestampMs ->
                if (!buffer.hasRemaining()) return@StreamPcmPlayer
                val remaining = buffer.remaining()
                val bytes = ByteArray(remaining)
                buffer.get(bytes, 0, remaining)
                chunks.trySend(
                    AudioChunk(
                        bytes = bytes,
                        meaningfulLengthInBytes = remaining,
                        sampleRate = format.sampleRate,
                        channelCount = format.channelCount,
                        encoding = format.encoding,
                        timestampMs = chunkTimestampMs
                    )
                )
            },
            playbackVolume = 0f
        )
        pcmPlayer = player
        // The player starts before consumeAudio is launched, so early chunks wait in the channel's
        // buffer.
        player.start()
        _events.emit(RecognitionEvent.Status("Listening…"))

        scope.launch {
            consumeAudio(catalog, chunks)
        }
    }

    /**
     * Runs until stop() closes the channel or an encoding, rate or session error ends it. Each
     * chunk passes format checks, then frame alignment, downmix and windowing, so matchStream
     * always receives exactly sessionReadBufferBytes of mono audio.
     */
    private suspend fun consumeAudio(catalog: Catalog, chunks: Channel<AudioChunk>) {
        while (true) {
            // After stop() closes the channel, receiveCatching yields a closed result, getOrNull
            // gives null, and the loop ends.
            val chunk = chunks.receiveCatching().getOrNull() ?: break
            if (chunk.encoding != AudioFormat.ENCODING_PCM_16BIT) {
                val error = "Unsupported PCM encoding ${chunk.encoding}; expected 16-bit."
                Log.e(TAG, error)
                _events.emit(RecognitionEvent.Error(error))
                stop()
                break
            }

            val currentRate = streamSampleRate
            val currentChannels = streamChannelCount
            // The first chunk has no saved format, so it never resets; a later change drops
            // session, clock, carried bytes, buffered audio and confirmation state, since old
            // bytes no longer fit the new rate or layout.
            if (currentRate != null && (currentRate != chunk.sampleRate || currentChannels != chunk.channelCount)) {
                Log.w(TAG, "Audio format changed from ($currentRate Hz, $currentChannels ch) to (${chunk.sampleRate} Hz, ${chunk.channelCount} ch); resetting session")
                session = null
                audioClockMs = null
                pendingFrameBytes = null
                pendingFrameLen = 0
                monoBufferLen = 0
                resetPending()
                _events.emit(RecognitionEvent.Status("Audio format changed; resetting session"))
            }
            streamSampleRate = chunk.sampleRate
            streamChannelCount = chunk.channelCount

            // Maps only four rates; any other rate ends consumption with an Error and stop().
            val sampleRate = chunk.sampleRate.toAudioSampleRateInHz()
            if (sampleRate == null) {
                val error = "Unsupported sample rate ${chunk.sampleRate} Hz; supported: 48000/44100/32000/16000."
                Log.e(TAG, error)
                _events.emit(RecognitionEvent.Error(error))
                stop()
                break
            }

            // The session is created lazily from the first chunk's rate, and again after any reset
            // sets session to null. Each new session starts its own result collector and cancels
            // the previous session's.
            val streamingSession = session ?: run {
                // The window size is fixed per session, so a rate change needs the session rebuild
                // above for the size to follow.
                sessionReadBufferBytes =
                    computeReadBufferBytes(chunk.sampleRate)
                Log.d(TAG, "Creating streaming session with sample rate ${chunk.sampleRate} Hz and buffer size $sessionReadBufferBytes bytes")
                when (val result = ShazamKit.createStreamingSession(
                    catalog,
                    sampleRate,
                    sessionReadBufferBytes
                )) {
                    is ShazamKitResult.Success -> {
                        Log.d(TAG, "Streaming session created successfully")
                        session = result.data
                        // Cancelling the old collector keeps results from a dropped session from
                        // reaching the confirmation state.
                        resultsJob?.cancel()
                        resultsJob = scope.launch { collectResults(result.data) }
                        result.data
                    }
                    is ShazamKitResult.Failure -> {
                    val error = "ShazamKit session error: ${result.reason}"
                        Log.e(TAG, error)
                    _events.emit(RecognitionEvent.Error(error))
                        stop()
                        return
                    }
                }
            }

            // Only whole frames go on; e.g. stereo with 10 bytes gives 8 here and carries 2 to the
            // next chunk. A chunk that completes no frame is skipped.
            val alignedInput = alignPcmFrames(chunk.bytes, chunk.meaningfulLengthInBytes, chunk.channelCount)
            if (alignedInput.length <= 0) {
                continue
            }
            val monoInput = toMonoPcm16(alignedInput.bytes, alignedInput.length, chunk.channelCount)
            if (monoInput.length <= 0) {
                continue
            }
            // The clock is seeded only when null (after start or a reset); afterwards window times
            // come from counted audio, not from chunk timestamps.
            val startMs = audioClockMs ?: chunk.timestampMs
            if (audioClockMs == null) {
                audioClockMs = startMs
            }
            appendMono(monoInput.bytes, monoInput.length)
            // One chunk may fill several windows or none; leftover bytes wait for the next chunk.
            while (monoBufferLen >= sessionReadBufferBytes) {
                val chunkStartMs = audioClockMs ?: chunk.timestampMs
                val bufferCopy = ByteArray(sessionReadBufferBytes)
                System.arraycopy(monoBuffer, 0, bufferCopy, 0, sessionReadBufferBytes)
                streamingSession.matchStream(
                    bufferCopy,
                    sessionReadBufferBytes,
                    chunkStartMs
                )
                // Advance by the window's duration: bytes / 2 is samples, e.g. 24000 bytes at
                // 48000 Hz is 12000 samples, giving 250 ms.
                audioClockMs = chunkStartMs + (sessionReadBufferBytes / 2 * 1000L) / chunk.sampleRate
                val remaining = monoBufferLen - sessionReadBufferBytes
                if (remaining > 0) {
                    // Shifting the leftover to the front keeps the next window starting at index
                    // 0.
                    System.arraycopy(monoBuffer, sessionReadBufferBytes, monoBuffer, 0, remaining)
                }
                monoBufferLen = remaining
            }
        }
    }

    /**
     * Collects results for one session until its collector is cancelled by a replacement session
     * or by stop(). Match results go through duplicate and confirmation checks, NoMatch is only
     * logged, and errors either count toward a session reset or stop everything.
     */
    private suspend fun collectResults(streamingSession: StreamingSession) {
        streamingSession.recognitionResults().collect { result ->
            when (result) {
                is MatchResult.Match -> {
                    // Reset counter on successful match
                    consecutiveNonFatalErrors = 0
                    val match = result.matchedMediaItems.firstOrNull() ?: return@collect
                    val shazamId = match.shazamID
                    // Without an ID the key falls back to title and artist joined by " | ", or one
                    // of them alone; if both are null the key is blank and the result is dropped.
                    val key = shazamId ?: listOfNotNull(match.title, match.artist).joinToString(" | ")
                    if (key.isBlank() || key == lastMatchShazamId) {
                        return@collect
                    }
                    Log.i(TAG, "Match found: ${match.title} by ${match.artist} (ID: $shazamId)")

                    // Implement confirmation stability mechanism
                    if (pendingStableId == key) {
                        pendingCount++
                    } else {
                        pendingStableId = key
                        pendingCount = 1
                    }

                    if (pendingCount < MATCH_REQUIRED_CONFIRMATIONS) {
                        // Not enough confirmations yet, wait for more consistent matches
                        return@collect
                    }

                    // Have enough confirmations, accept match
                    lastMatchShazamId = key
                    // Clearing the confirmation state means the next different track again needs
                    // two matches of its own.
                    resetPending()
                    _events.emit(
                        RecognitionEvent.Match(
                            title = match.title,
                            artist = match.artist,
                            artworkUrl = match.artworkURL?.toString(),
                            shazamId = shazamId
                        )
                    )
                }
                is MatchResult.NoMatch -> {
                    Log.d(TAG, "No match found")
                }
                is MatchResult.Error -> {
                    val exception = result.exception
                    val error = "ShazamKit match error: ${exception.matchError}"
                    Log.e(TAG, "$error - ${exception.message ?: "No message"}", exception)

                    // Handle non-fatal errors
                    when (exception.matchError) {
                        // Only a Match clears the counter, so NoMatch results between these errors
                        // do not break the count toward five.
                        MatchError.INVALID_SIGNATURE,
                        MatchError.INVALID_SIGNATURE_DURATION,
                        MatchError.PROVIDED_EMPTY_AUDIO_DATA,
                        MatchError.MATCH_ATTEMPT_FAILED -> {
                            // Non-fatal errors: keep collecting, try to recover
                            consecutiveNonFatalErrors++
                            Log.w(TAG, "Non-fatal match error (${exception.matchError}): $consecutiveNonFatalErrors/5")

                            // If too many consecutive non-fatal errors, reset session
                            if (consecutiveNonFatalErrors >= 5) {
                                // Dropping the session makes consumeAudio create a new one on its
                                // next chunk, which cancels this collector; carried partial-frame
                                // bytes are kept.
                                Log.w(TAG, "Too many non-fatal errors, resetting session")
                                consecutiveNonFatalErrors = 0
                                session = null
                                audioClockMs = null
                                monoBufferLen = 0
                                resetPending()
                                _events.emit(RecognitionEvent.Status("Match warning: ${exception.matchError} (reset)"))
                            } else {
                                // Just emit status and keep going
                                _events.emit(RecognitionEvent.Status("Match warning: ${exception.matchError}"))
                            }
                        }
                        // stop() cancels this coroutine as well, so nothing after the call runs
                        // here.
                        MatchError.UNAUTHORIZED -> {
                            // Fatal error: stop recognition
                            val errorMsg = exception.message ?: exception.matchError.toString()
                            val fatalError = "Unauthorized: $errorMsg"
                            Log.e(TAG, fatalError)
                            _events.emit(RecognitionEvent.Error(fatalError))
                            stop()
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the channel first so consumeAudio's loop ends, stops the player, then clears all
     * per-session state so a later start() begins fresh; each step handles null, so calling it
     * while stopped only repeats the clearing.
     */
    override suspend fun stop() {
        Log.d(TAG, "Stopping ShazamKit stream recognition")
        audioChunks?.close()
        audioChunks = null
        pcmPlayer?.stop()
        pcmPlayer = null
        session = null
        sessionReadBufferBytes = 0
        lastMatchShazamId = null
        resetPending()
        streamSampleRate = null
        streamChannelCount = null
        audioClockMs = null
        pendingFrameBytes = null
        pendingFrameLen = 0
        monoBufferLen = 0
        // Cancelling the scope's jobs also cancels the coroutine that calls stop() from within, so
        // code after stop() in consumeAudio or collectResults may not run. The scope itself stays
        // active, so a later start() launches again.
        scope.coroutineContext.cancelChildren()
        Log.d(TAG, "ShazamKit stream recognition stopped")
    }

    private fun resetPending() {
        pendingStableId = null
        pendingCount = 0
    }


    /**
     * Any other value returns null, which consumeAudio treats as unsupported.
     */
    private fun Int.toAudioSampleRateInHz(): AudioSampleRateInHz? {
        return when (this) {
            48_000 -> AudioSampleRateInHz.SAMPLE_RATE_48000
            44_100 -> AudioSampleRateInHz.SAMPLE_RATE_44100
            32_000 -> AudioSampleRateInHz.SAMPLE_RATE_32000
            16_000 -> AudioSampleRateInHz.SAMPLE_RATE_16000
            else -> null
        }
    }

    /**
     * Puts any carried partial frame in front, returns the longest whole-frame prefix and carries
     * the rest; frameBytes is channelCount × 2 because samples are 16-bit. A channel count of zero
     * or less returns length 0 and leaves the carry untouched.
     */
    private fun alignPcmFrames(
        bytes: ByteArray,
        length: Int,
        channelCount: Int
    ): PcmBytes {
        val frameBytes = channelCount * 2
        if (frameBytes <= 0) {
            return PcmBytes(bytes, 0)
        }
        val total = pendingFrameLen + length
        // With no carry the caller's array is returned as is, so no copy is made.
        val data = if (pendingFrameLen > 0) {
            val merged = ByteArray(pendingFrameLen + length)
            pendingFrameBytes?.let { System.arraycopy(it, 0, merged, 0, pendingFrameLen) }
            System.arraycopy(bytes, 0, merged, pendingFrameLen, length)
            pendingFrameBytes = null
            pendingFrameLen = 0
            merged
        } else {
            bytes
        }
        // E.g. stereo, 2 carried plus 6 new gives total 8, aligned 8 and nothing carried.
        val aligned = total - (total % frameBytes)
        val remainder = total - aligned
        if (remainder > 0) {
            val carry = ByteArray(remainder)
            System.arraycopy(data, aligned, carry, 0, remainder)
            pendingFrameBytes = carry
            pendingFrameLen = remainder
        }
        return PcmBytes(data, aligned)
    }

    /**
     * Averages each frame's little-endian 16-bit samples into one; mono input passes through
     * unchanged. E.g. left 1000 and right −2000 sum to −1000 and give −500, and integer division
     * rounds toward zero.
     */
    private fun toMonoPcm16(
        bytes: ByteArray,
        length: Int,
        channelCount: Int
    ): PcmBytes {
        if (channelCount <= 1) {
            return PcmBytes(bytes, length)
        }
        val frameBytes = channelCount * 2
        val frameCount = length / frameBytes
        val output = ByteArray(frameCount * 2)
        var inIndex = 0
        var outIndex = 0
        repeat(frameCount) {
            var sum = 0
            repeat(channelCount) {
                // The low byte is masked to 0..255 while the high byte keeps its sign; toShort
                // then reads the pair as a signed sample.
                val sample = (bytes[inIndex].toInt() and 0xFF) or (bytes[inIndex + 1].toInt() shl 8)
                sum += sample.toShort().toInt()
                inIndex += 2
            }
            val avg = (sum / channelCount).coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
            // Written back little-endian, low byte first, to match the input layout.
            output[outIndex] = (avg.toInt() and 0xFF).toByte()
            output[outIndex + 1] = ((avg.toInt() shr 8) and 0xFF).toByte()
            outIndex += 2
        }
        return PcmBytes(output, output.size)
    }

    /**
     * Grows the buffer by doubling until the data fits, e.g. 65536 bytes holding 60000 plus 10000
     * more becomes 131072; bytes past monoBufferLen are never read.
     */
    private fun appendMono(bytes: ByteArray, length: Int) {
        if (length <= 0) return
        val requiredSize = monoBufferLen + length
        if (requiredSize > monoBuffer.size) {
            var newSize = monoBuffer.size
            while (newSize < monoBufferLen + length) {
                newSize *= 2
            }
            monoBuffer = monoBuffer.copyOf(newSize)
        }
        System.arraycopy(bytes, 0, monoBuffer, monoBufferLen, length)
        monoBufferLen += length
    }

    /**
     * E.g. 44100 Hz gives 44100 × 500 / 1000 = 22050 bytes and 48000 Hz gives 24000, while 16000
     * Hz gives 8000, raised to the 8192 minimum.
     */
    private fun computeReadBufferBytes(sampleRate: Int): Int {
        // Bytes for READ_BUFFER_TARGET_MS of 16-bit mono audio (two bytes per sample)
        val desired = (sampleRate * (READ_BUFFER_TARGET_MS * 2) / 1000)
        // Keeping the size even means every window holds whole 16-bit samples.
        val aligned = desired - (desired % 2)
        return aligned.coerceIn(READ_BUFFER_MIN_BYTES, READ_BUFFER_MAX_BYTES)
    }
}
