/*
 * Outcome of one progressive query: either a pause to wait out before retrying, with an optional
 * new duration, or a final match.
 */
package com.sytavio.shazamkit.internal.session.streaming.recognition

import com.sytavio.shazamkit.MatchResult

internal sealed class ProgressiveRecognitionResult {
    data class Intermission(
        val recordingIntermissionMs: Long,
        val retryMs: Long?
    ) : ProgressiveRecognitionResult()

    data class FinalResult(val recognitionResult: MatchResult) : ProgressiveRecognitionResult()
}
