package com.sytavio.shazamkit.internal.session.streaming.recognition

import com.sytavio.shazamkit.MatchResult

/**
 * Each call suspends for one result; no intermediate result is surfaced.
 */
internal interface StreamingSessionMatcher {
    /**
     * Suspends until the streamed audio gives a final result.
     */
    suspend fun collectMatch(): MatchResult
}
