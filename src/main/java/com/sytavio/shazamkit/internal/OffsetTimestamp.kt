package com.sytavio.shazamkit.internal

/**
 * The moment audio was recorded, in milliseconds. Public because the public [com.sytavio.shazamkit.Signature]
 * and [com.sytavio.shazamkit.MatchedMediaItem] constructors take it.
 */
interface OffsetTimestamp {
    fun add(deltaInMs: Double): OffsetTimestamp

    /**
     * Elapsed time from this timestamp to now, in milliseconds.
     */
    fun getTimePassedSinceTimestampInMs(): Long
}
