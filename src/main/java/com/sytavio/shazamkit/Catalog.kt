package com.sytavio.shazamkit

/**
 * The reference signatures a [Session] or [StreamingSession] matches queries against. A query
 * covers at least the minimum and at most the maximum duration of audio.
 */
interface Catalog {
    /**
     * Both bounds are in milliseconds; ShazamCatalog answers 3 000 and 12 000.
     */
    fun getMinimumQuerySignatureDurationInMs(): Long

    fun getMaximumQuerySignatureDurationInMs(): Long
}
