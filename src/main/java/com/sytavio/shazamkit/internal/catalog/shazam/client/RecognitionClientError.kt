/*
 * Pairs a client error category with the optional throwable that caused it.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client

internal data class RecognitionClientError(
    val type: RecognitionClientErrorType,
    val cause: Throwable? = null
)
