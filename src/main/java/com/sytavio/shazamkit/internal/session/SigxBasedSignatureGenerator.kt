/*
 * Wraps a native SigX engine that turns appended 16-bit PCM chunks into progressive signatures
 * while keeping a running total of how much audio has been fed. append passes samples to SigX and
 * adds each chunk's computed duration to a state flow, which
 * generateSignatureWithAtLeastDurationMs waits on before reading the signature. The timestamp of
 * the first chunk after construction, reset or shutdown anchors each signature's start time.
 * append, reset and shutdown are synchronized on the instance, and shutdown makes append a no-op
 * until a reset succeeds.
 */
package com.sytavio.shazamkit.internal.session

import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.InternalError
import com.sytavio.shazamkit.ShazamKitException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.SignatureGenerator
import com.sytavio.shazamkit.internal.OffsetTimestamp
import com.sytavio.shazamkit.internal.TimeProvider
import com.sytavio.shazamkit.internal.TimeProviderBasedOffsetTimestamp
import com.sytavio.shazamkit.internal.injector.TimeProviderInjector
import com.sytavio.shazamkit.internal.injector.session.AudioDurationCalculatorInjector
import com.sytavio.shazamkit.internal.log.ShazamKitLogger
import com.sytavio.shazamkit.internal.session.streaming.StreamingSignatureGenerator
import com.sytavio.sig.SampleRate
import com.sytavio.sig.SigOptions
import com.sytavio.sig.SigType
import com.sytavio.sigx.SigX
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

internal class SigxBasedSignatureGenerator(
    private val sigX: SigX,
    private val calculateAudioDurationFromByteLength: (Int) -> Long,
    private val timeProvider: TimeProvider
) : SignatureGenerator, StreamingSignatureGenerator {

    /**
     * Running total of appended audio in milliseconds, held in a StateFlow so suspended callers
     * resume as it grows; tryEmit on a MutableStateFlow always succeeds.
     */
    private val audioDurationFlow = MutableStateFlow(0L)
    override val audioDurationMs: Long
        get() = audioDurationFlow.value
    /**
     * Zero means no chunk has been recorded yet, so the next append stores its timestamp.
     */
    private var firstFlowedChunkTimestamp = 0L
    private var isShutdown = false
    /**
     * Built anew on each read, so a signature carries the anchor that is current when it is
     * generated.
     */
    private val offsetTimestamp: OffsetTimestamp
        get() = TimeProviderBasedOffsetTimestamp(timeProvider, firstFlowedChunkTimestamp)

    @Synchronized
    override fun append(audioData: ByteArray, meaningfulLengthInBytes: Int, timestamp: Long) {
        if (isShutdown) return
        if (firstFlowedChunkTimestamp == 0L) {
            firstFlowedChunkTimestamp = timestamp
        }

        // SigX takes a sample count: 4096 meaningful bytes become 2048 16-bit samples, and bytes
        // beyond meaningfulLengthInBytes are not counted.
        sigX.flow(audioData, meaningfulLengthInBytes / ENCODING_PCM_16BIT_BYTE_ALLOCATION)
        // Duration comes from the byte length through the injected calculator, which depends on
        // the sample rate.
        val newAudioDurationMs =
            audioDurationFlow.value +
                calculateAudioDurationFromByteLength(meaningfulLengthInBytes)
        audioDurationFlow.tryEmit(newAudioDurationMs)
    }

    @Synchronized
    internal fun reset() {
        // isShutdown is cleared only if the native reset succeeds; on failure the generator stays
        // shut down, though the anchor and duration are still cleared below.
        try {
            sigX.reset()
            isShutdown = false
        } catch (exception: Exception) {
            ShazamKitLogger.lazyLog { "Unable to reset ShazamKit Core component." }
        }
        firstFlowedChunkTimestamp = 0L
        audioDurationFlow.tryEmit(0L)
    }

    @Synchronized
    internal fun shutdown() {
        isShutdown = true
        // Dropping the duration to zero means any pending wait in
        // generateSignatureWithAtLeastDurationMs keeps waiting.
        firstFlowedChunkTimestamp = 0L
        audioDurationFlow.tryEmit(0L)
    }

    /**
     * Releases the native engine when the JVM runs this as the object's finalizer.
     */
    fun finalize() {
        sigX.close()
    }

    override fun generateSignature(): Signature =
        try {
            val signatureByteArray = sigX.signature
            // SigX reports seconds; 3.2505 s becomes 3250 ms, with the fraction truncated.
            val signatureSampleDurationMs = (sigX.sampleSeconds * 1000).toLong()
            Signature(
                signatureByteArray,
                signatureSampleDurationMs,
                audioStartTimestamp = offsetTimestamp
            )
        } catch (exception: Exception) {
            ShazamKitLogger.lazyLog { "Signature generation error $exception" }
            // Errors yield an empty, zero-length signature instead of propagating to the caller.
            Signature(byteArrayOf(), durationInMs = 0, audioStartTimestamp = offsetTimestamp)
        }

    override suspend fun generateSignatureWithAtLeastDurationMs(durationMs: Long): Signature {
        // Suspends until at least durationMs of audio has been appended
        audioDurationFlow.first { it >= durationMs }
        return generateSignature()
    }

    companion object {
        // Fixed due to the encoding being PCM 16bit
        const val ENCODING_PCM_16BIT_BYTE_ALLOCATION = 2

        internal suspend fun create(
            audioSampleRateInHz: AudioSampleRateInHz
        ): ShazamKitResult<ShazamKitException, SigxBasedSignatureGenerator> =
            withContext(Dispatchers.Default) {
                // runCatching catches any Throwable, including a failed library load, and maps it
                // to ERROR_LOADING_SHAZAM_CORE.
                runCatching { prepareSigX(audioSampleRateInHz) }
                    .fold(
                        onSuccess = { sigX ->
                            ShazamKitResult.Success(
                                SigxBasedSignatureGenerator(
                                    sigX = sigX,
                                    calculateAudioDurationFromByteLength =
                                        AudioDurationCalculatorInjector.audioDurationCalculator(audioSampleRateInHz),
                                    timeProvider = TimeProviderInjector.timeProvider()
                                )
                            )
                        },
                        onFailure = {
                            ShazamKitResult.Failure(
                                ShazamKitException(
                                    InternalError.ERROR_LOADING_SHAZAM_CORE,
                                    it
                                )
                            )
                        }
                    )
            }

        private fun prepareSigX(audioSampleRateInHz: AudioSampleRateInHz): SigX {
            // Native libraries load once per process, before the first SigX is constructed.
            if (!SigX.isLoaded()) {
                SigX.libToLoad.forEach { library -> System.loadLibrary(library) }
            }
            return SigX(
                SigType.PROGRESSIVE,
                SampleRate.fromInt(audioSampleRateInHz.value),
                SigOptions.NORMAL
            )
        }
    }
}
