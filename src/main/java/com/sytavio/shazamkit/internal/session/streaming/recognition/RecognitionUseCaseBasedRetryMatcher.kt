/*
 * Runs one progressive recognition attempt as a loop: each pass asks the streaming signature
 * generator for a signature covering at least the current duration, sends it to the recognition
 * use case under one tag id, and turns the answer into a MatchResult with the injected mapper.
 * Between passes the requested duration is replaced by the catalog's retryMs, so later queries
 * cover more audio under the same tag id. Each exit is a ProgressiveRecognitionResult, either a
 * final result or an intermission that carries the timing the caller needs to resume.
 */
package com.sytavio.shazamkit.internal.session.streaming.recognition

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.MatchError
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.ShazamKitMatchException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.TagIdGenerator
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.session.streaming.StreamingSignatureGenerator

/**
 * Queries the growing signature under one tag id. A match or a failure is final. A miss asking
 * for a recording intermission is handed back as one; a miss asking to retry with a signature of
 * retryMs, within the catalog's maximum, waits for that much audio and queries again; any other
 * miss is a final NoMatch.
 */
internal class RecognitionUseCaseBasedRetryMatcher(
    private val streamingSignatureGenerator: StreamingSignatureGenerator,
    private val recognitionUseCase: RecognitionUseCase,
    private val recognitionResultToMatchResultMapper: (RecognitionResult, Signature) -> MatchResult,
    private val recognitionErrorToShazamKitMatchExceptionMapper: (RecognitionError) -> ShazamKitMatchException,
    private val tagIdGenerator: TagIdGenerator,
    private val catalog: Catalog
) : RetryMatcher {

    override suspend fun progressiveResult(minimumDurationInMs: Long): ProgressiveRecognitionResult {
        // The tag id is made once, before the loop, so every retry inside this call is sent under
        // the same id.
        val tagId = tagIdGenerator.generate()
        var durationInMs = minimumDurationInMs
        while (true) {
            // A null signature ends the call with INVALID_SIGNATURE_DURATION and no signature
            // attached, because none was produced.
            val signature = streamingSignatureGenerator.generateSignatureWithAtLeastDurationMs(durationInMs)
                ?: return ProgressiveRecognitionResult.FinalResult(
                    MatchResult.Error(ShazamKitMatchException(MatchError.INVALID_SIGNATURE_DURATION, null), null)
                )
            // A failure is final at once and keeps the signature that was sent. Only a success
            // goes on to mapping.
            val recognitionResult = when (val result = recognitionUseCase.recognize(signature, tagId)) {
                is ShazamKitResult.Failure -> return ProgressiveRecognitionResult.FinalResult(
                    MatchResult.Error(recognitionErrorToShazamKitMatchExceptionMapper(result.reason), signature)
                )
                is ShazamKitResult.Success -> result.data
            }
            val matchResult = recognitionResultToMatchResultMapper(recognitionResult, signature)
            // The match check runs before the intermission check, so a match is returned even when
            // the same answer also asks for an intermission.
            if (matchResult is MatchResult.Match) return ProgressiveRecognitionResult.FinalResult(matchResult)
            if (recognitionResult.recordingIntermissionInSeconds > 0) {
                // Seconds become milliseconds here, so 3 becomes 3000. Unlike the loop below, this
                // passes retryMs on without a range check.
                return ProgressiveRecognitionResult.Intermission(
                    recordingIntermissionMs = recognitionResult.recordingIntermissionInSeconds * MILLIS_IN_SECOND,
                    retryMs = recognitionResult.retryMs
                )
            }
            // A retryMs in 1 up to the catalog maximum becomes the next minimum duration. For
            // example, with a maximum of 12000, an 8000 loops again at 8000, while null, 0 or
            // 15000 end with the mapped non-match result.
            durationInMs = recognitionResult.retryMs
                ?.takeIf { it in 1..catalog.getMaximumQuerySignatureDurationInMs() }
                ?: return ProgressiveRecognitionResult.FinalResult(matchResult)
        }
    }

    private companion object {
        const val MILLIS_IN_SECOND = 1000L
    }
}
