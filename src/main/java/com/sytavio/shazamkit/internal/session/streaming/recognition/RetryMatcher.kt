package com.sytavio.shazamkit.internal.session.streaming.recognition

/**
 * An Intermission result leaves resuming to the caller, with the catalog's retryMs.
 */
internal interface RetryMatcher {
    /**
     * Queries with a signature of more than [minimumDurationInMs] of audio, retrying with longer
     * ones as the catalog asks, until a final result or an intermission.
     */
    suspend fun progressiveResult(minimumDurationInMs: Long): ProgressiveRecognitionResult
}
