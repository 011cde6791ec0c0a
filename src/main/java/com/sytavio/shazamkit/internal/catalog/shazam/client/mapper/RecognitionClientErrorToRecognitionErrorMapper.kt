/*
 * Turns a client error type into the public MatchError.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.mapper

import com.sytavio.shazamkit.MatchError
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientErrorType

/**
 * Server, local search and unknown failures all become MATCH_ATTEMPT_FAILED; the cause is kept.
 */
internal object RecognitionClientErrorToRecognitionErrorMapper : (RecognitionClientError) -> RecognitionError {
    override fun invoke(clientError: RecognitionClientError): RecognitionError {
        // This when has no else branch, so a new client error type does not compile until it is
        // given a MatchError here.
        val matchError = when (clientError.type) {
            RecognitionClientErrorType.UNAUTHORIZED -> MatchError.UNAUTHORIZED
            RecognitionClientErrorType.INVALID_SIGNATURE -> MatchError.INVALID_SIGNATURE
            RecognitionClientErrorType.INVALID_SIGNATURE_DURATION -> MatchError.INVALID_SIGNATURE_DURATION
            RecognitionClientErrorType.SERVER_ERROR,
            RecognitionClientErrorType.LOCAL_RECOGNITION_ERROR,
            RecognitionClientErrorType.UNKNOWN -> MatchError.MATCH_ATTEMPT_FAILED
        }
        // The client error's cause is passed on unchanged, so the exception built from this error
        // can chain it.
        return RecognitionError(matchError, clientError.cause)
    }
}
