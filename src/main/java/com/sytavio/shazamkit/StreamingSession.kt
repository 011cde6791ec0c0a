package com.sytavio.shazamkit

import kotlinx.coroutines.flow.Flow

/**
 * Matches a continuous stream of 16-bit mono PCM against its catalog.
 */
interface StreamingSession {

    /**
     * Queries built from the stream stay within this catalog's minimum and maximum durations.
     */
    val catalog: Catalog

    /**
     * Hands over the first [meaningfulLengthInBytes] bytes of [audioData], recorded at
     * [timestampInMs].
     */
    fun matchStream(audioData: ByteArray, meaningfulLengthInBytes: Int, timestampInMs: Long)

    /**
     * The results, one after each query, for as long as it is collected.
     */
    fun recognitionResults(): Flow<MatchResult>
}
