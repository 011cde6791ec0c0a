package com.sytavio.shazamkit.internal.session.streaming.recognition

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.internal.session.streaming.ingestion.SignatureProducer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * This class handles Intermission instances that occur during streaming recognition, this is done by querying
 * [RetryMatcher.progressiveResult] until an instance of [ProgressiveRecognitionResult.FinalResult] is returned or
 * the containing scope for the running coroutine ends.
 * On an Intermission, the recording intermission is waited out and the signature reset before querying again.
 */
internal class IntermissionAwareStreamingSessionMatcher(
    private val catalog: Catalog,
    private val retryMatcher: RetryMatcher,
    private val signatureProducer: SignatureProducer,
    private val dispatcher: CoroutineDispatcher
) : StreamingSessionMatcher {

    /**
     * Queries [RetryMatcher.progressiveResult] until a final result is reached.
     * Suspends the coroutine while querying, then returns the recognition result of the
     * [ProgressiveRecognitionResult.FinalResult].
     */
    override suspend fun collectMatch(): MatchResult = withContext(dispatcher) {
        val minQueryDurationInMs = catalog.getMinimumQuerySignatureDurationInMs()

        // After an intermission this takes the server-given retry duration, falling back to the
        // catalog minimum when none is given.
        var bufferDurationRequirementInMs = minQueryDurationInMs
        // Stops before querying if the coroutine has been cancelled.
        ensureActive()
        var result = retryMatcher.progressiveResult(bufferDurationRequirementInMs)
        while (result !is ProgressiveRecognitionResult.FinalResult) {
            if (result is ProgressiveRecognitionResult.Intermission) {
                bufferDurationRequirementInMs = result.retryMs ?: minQueryDurationInMs
                // Waits out the recording intermission, then resets so the next query uses only
                // audio captured afterwards.
                delay(result.recordingIntermissionMs)
                signatureProducer.resetSignature()
            }
            // Checked each iteration because a non-intermission, non-final result loops straight
            // back into another query.
            ensureActive()
            result = retryMatcher.progressiveResult(bufferDurationRequirementInMs)
        }
        result.recognitionResult
    }
}
