/*
 * Wraps a recognition error in the public exception that MatchResult.Error carries, keeping its
 * match error and its cause.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.mapper

import com.sytavio.shazamkit.ShazamKitMatchException
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError

internal object RecognitionErrorToShazamKitMatchExceptionMapper : (RecognitionError) -> ShazamKitMatchException {
    override fun invoke(recognitionError: RecognitionError): ShazamKitMatchException =
        ShazamKitMatchException(recognitionError.matchError, recognitionError.cause)
}
