/*
 * Runs a streaming recognition session: audio passed to matchStream is copied into a preallocated
 * ring buffer of audio chunks, a signature producer reads from that buffer, and a matcher turns
 * signatures into match results. The companion's create builds the signature generator, sizes and
 * starts the ring buffer, and wires the producer, matcher, timeline factory and both match filters
 * together. recognitionResults merges empty-input errors with a loop that repeatedly collects a
 * match, launches its delayed timeline results, filters and emits it, then resets the signature.
 * finalize stops signature production.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion

import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.InternalError
import com.sytavio.shazamkit.MatchError
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.ShazamKitException
import com.sytavio.shazamkit.ShazamKitMatchException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.StreamingSession
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.extensions.flattenMergeWith
import com.sytavio.shazamkit.internal.extensions.throwIfCancellationException
import com.sytavio.shazamkit.internal.injector.session.streaming.frequencyskew.FrequencySkewedMatchFilterInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.ingestion.ArrayCopyUtilInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.ingestion.SignatureProducerInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.recognition.RetryMatcherInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.recognition.StreamingSessionMatcherInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.timerange.TimeRangedMatchFilterInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.timerange.TimeRangesBasedTimelineFactoryInjector
import com.sytavio.shazamkit.internal.log.ShazamKitLogger
import com.sytavio.shazamkit.internal.session.SigxBasedSignatureGenerator
import com.sytavio.shazamkit.internal.session.streaming.recognition.StreamingSessionMatcher
import com.sytavio.shazamkit.internal.session.streaming.timerange.Timeline

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow

internal class MatcherBasedStreamingSession(
    override val catalog: Catalog,
    private val ringBuffer: RingBuffer<AudioChunk>,
    private val arrayCopyUtil: ArrayCopyUtil,
    private val signatureProducer: SignatureProducer,
    private val streamingSessionMatcher: StreamingSessionMatcher,
    private val timelineFactory: (MatchResult.Match) -> Timeline,
    private val filterTimeRangedMatch: (MatchResult.Match) -> MatchResult.Match,
    private val filterFrequencySkewedMatch: (MatchResult.Match) -> MatchResult.Match
) : StreamingSession {

    /**
     * Carries only empty-input errors; with no replay a collector sees just errors emitted while
     * it is collecting, and while the single buffer slot is full any further error is dropped.
     */
    private val inputErrorsFlow = MutableSharedFlow<MatchResult>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_LATEST
    )

    companion object {
        internal suspend fun create(
            catalog: Catalog,
            audioSampleRateInHz: AudioSampleRateInHz,
            audioRecordReadBufferSize: Int
        ): ShazamKitResult<ShazamKitException, StreamingSession> {
            // A failure here is returned unchanged, and no ring buffer is allocated.
            val signatureGeneratorResult = SigxBasedSignatureGenerator.create(audioSampleRateInHz)
            val signatureGenerator = when (signatureGeneratorResult) {
                is ShazamKitResult.Failure -> return signatureGeneratorResult
                is ShazamKitResult.Success -> signatureGeneratorResult.data
            }

            // Example: 44100 Hz gives 44100 * 3 * 2 = 264600 bytes, and with a 4096-byte read
            // buffer the integer division yields 64 chunks, the remainder discarded. A zero read
            // buffer size throws ArithmeticException, which runCatching turns into a failure.
            val ringBuffer = calculateTotalRingBufferSize(audioSampleRateInHz.value, RING_BUFFER_LENGTH_IN_SECONDS)
                .let { totalRingBufferSize ->
                    runCatching {
                        // Allocates every chunk up front on the Default dispatcher rather than on
                        // the caller's thread.
                        withContext(Dispatchers.Default) {
                            RingBuffer(
                                factory = { AudioChunk(audioRecordReadBufferSize) },
                                size = totalRingBufferSize / audioRecordReadBufferSize,
                            )
                        }
                    }
                }
                .onFailure { throwable ->
                    throwable.throwIfCancellationException()
                    // Cancellation was rethrown just above so it propagates; any other throwable,
                    // including OutOfMemoryError, becomes a failure result instead of escaping.
                    return ShazamKitResult.Failure(
                        ShazamKitException(
                            errorType = throwable.mapToErrorType(),
                            cause = throwable
                        )
                    )
                }
                .getOrThrow()

            // Started before the reader and signature producer are built on top of it.
            ringBuffer.start()

            val ringBufferReader = RingBufferReader(ringBuffer)

            val signatureProducer = SignatureProducerInjector.signatureProducer(
                signatureGenerator, ringBufferReader, catalog
            )

            // Only local-search catalogs need preparing, once per created session.
            if (catalog is LocalSearcher) {
                catalog.prepareForRecognition()
            }

            // The same signatureProducer goes to both the session and the matcher, and the same
            // signatureGenerator feeds both the producer and the retry matcher.
            return ShazamKitResult.Success(
                MatcherBasedStreamingSession(
                    catalog,
                    ringBuffer,
                    ArrayCopyUtilInjector.arrayCopyUtil(),
                    signatureProducer,
                    StreamingSessionMatcherInjector.streamingSessionMatcher(
                        catalog,
                        RetryMatcherInjector.retryMatcher(signatureGenerator, catalog),
                        signatureProducer
                    ),
                    TimeRangesBasedTimelineFactoryInjector.timeRangesBasedTimelineFactory(),
                    TimeRangedMatchFilterInjector.timeRangedMatchFilter(),
                    FrequencySkewedMatchFilterInjector.frequencySkewedMatchFilter()
                )
            )
        }

        // OutOfMemoryError maps to OUT_OF_MEMORY; every other throwable maps to
        // ERROR_LOADING_SHAZAM_CORE.
        private fun Throwable.mapToErrorType(): InternalError =
            when (this) {
                is OutOfMemoryError -> InternalError.OUT_OF_MEMORY
                else -> InternalError.ERROR_LOADING_SHAZAM_CORE
            }

        private const val BYTES_PER_SAMPLE = 2
        private const val RING_BUFFER_LENGTH_IN_SECONDS = 3

        // The calculation returns the total ring buffer size in bytes.
        private fun calculateTotalRingBufferSize(samplesPerSecond: Int, lengthInSeconds: Int): Int =
            samplesPerSecond * lengthInSeconds * BYTES_PER_SAMPLE
    }

    override fun matchStream(audioData: ByteArray, meaningfulLengthInBytes: Int, timestampInMs: Long) {
        // Empty input is reported through the error flow instead of throwing, and nothing is
        // written to the ring buffer.
        if (audioData.isEmpty()) {
            inputErrorsFlow.tryEmit(
                MatchResult.Error(
                    ShazamKitMatchException(MatchError.PROVIDED_EMPTY_AUDIO_DATA, null),
                    null
                )
            )
            return
        }

        // The claimed slot is published in finally, so each claim is paired with a publish even
        // when the copy throws or the thread is interrupted.
        val indexToClaim = ringBuffer.next()
        try {
            // Only meaningfulLengthInBytes are copied; bytes beyond that keep whatever the slot
            // held before, which is why the length is stored on the chunk alongside the data.
            ringBuffer[indexToClaim].let { audioChunk ->
                arrayCopyUtil.arrayCopy(
                    srcArray = audioData,
                    srcPos = 0,
                    destinationArray = audioChunk.data,
                    destinationPos = 0,
                    length = meaningfulLengthInBytes
                )
                audioChunk.meaningfulLengthInBytes = meaningfulLengthInBytes
                audioChunk.timestampInMs = timestampInMs
            }
        } catch (e: InterruptedException) {
            // The catch clears nothing else, so the interrupt flag is restored for callers further
            // up.
            Thread.currentThread().interrupt()
        } finally {
            ringBuffer.publish()
        }
        // Called after every chunk, asking the producer to continue from the newest data rather
        // than the oldest.
        signatureProducer.startProducingSignature(seekOldest = false)
    }

    override fun recognitionResults(): Flow<MatchResult> {
        // Lives outside the loop so each new result can cancel the delayed results of the previous
        // one.
        var delayedResultJob: Job? = null

        val progressiveResultsFlow = channelFlow {

            // Gives other coroutines a chance to run before the first, possibly long,
            // collectMatch.
            yield()

            var result = streamingSessionMatcher.collectMatch()

            while(true) {
                // Stops delayed results for an older match from being sent after a newer result.
                delayedResultJob?.cancel()

                val delayedResult = result
                // Runs inside the channelFlow scope, so its sends interleave with the main
                // results; for a non-match result the job does nothing but still marks the earlier
                // job as replaced.
                delayedResultJob = launch {
                    if (delayedResult is MatchResult.Match) {
                        timelineFactory(delayedResult)
                            .delayedResults()
                            .collect { delayedMatchResult ->
                                ShazamKitLogger.lazyLog { "Delayed MatchResult" }
                                send(delayedMatchResult)
                            }
                    }
                }

                // Time-range filtering runs before frequency-skew filtering; the delayed job above
                // captured the result before either filter was applied.
                if (result is MatchResult.Match) {
                    result = filterTimeRangedMatch(result)
                    result = filterFrequencySkewedMatch(result)
                }

                send(result)

                // Each emitted result clears the accumulated signature so the next collectMatch
                // starts from fresh audio.
                signatureProducer.resetSignature()

                yield()

                result = streamingSessionMatcher.collectMatch()
            }
        }

        // Errors reach the collector independently of the matcher loop, which only ends when
        // collection is cancelled.
        return inputErrorsFlow.flattenMergeWith(progressiveResultsFlow)
    }

    /**
     * Only signature production is stopped here.
     */
    fun finalize() {
        signatureProducer.stopProducingSignature()
    }
}
