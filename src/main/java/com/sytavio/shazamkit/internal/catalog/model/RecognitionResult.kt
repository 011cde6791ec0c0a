/*
 * Holds the list of matches, an optional retry delay in milliseconds, and a recording intermission
 * that defaults to zero seconds.
 */
package com.sytavio.shazamkit.internal.catalog.model

internal data class RecognitionResult(
    val matches: List<Match>,
    val retryMs: Long? = null,
    val recordingIntermissionInSeconds: Int = 0,
)
