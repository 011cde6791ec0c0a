/*
 * Pairs a MatchError with an optional cause; an error is unrecoverable unless the flag is set.
 */
package com.sytavio.shazamkit.internal.catalog.model

import com.sytavio.shazamkit.MatchError

internal data class RecognitionError(
    val matchError: MatchError,
    val cause: Throwable?,
    val isRecoverable: Boolean = false,
)
