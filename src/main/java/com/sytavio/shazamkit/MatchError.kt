package com.sytavio.shazamkit

/**
 * Why a match failed. Server, local search and unknown failures are all MATCH_ATTEMPT_FAILED.
 */
enum class MatchError {
    /**
     * Reaches callers as ShazamKitMatchException.matchError.
     */
    PROVIDED_EMPTY_AUDIO_DATA,
    INVALID_SIGNATURE,
    INVALID_SIGNATURE_DURATION,
    MATCH_ATTEMPT_FAILED,
    UNAUTHORIZED
}
