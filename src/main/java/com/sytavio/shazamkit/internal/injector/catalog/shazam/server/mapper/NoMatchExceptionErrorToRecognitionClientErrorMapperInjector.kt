/*
 * Exposes the conversion from a list of server Exceptions into a single RecognitionClientError as
 * a plain function value.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper

import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError
import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.NoMatchExceptionErrorToRecognitionClientErrorMapper
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Exceptions

internal object NoMatchExceptionErrorToRecognitionClientErrorMapperInjector {
    fun noMatchExceptionErrorToRecognitionClientErrorMapper(): (List<Exceptions>) -> RecognitionClientError {
        // The mapper is referenced, not constructed, so every call returns the same one.
        return NoMatchExceptionErrorToRecognitionClientErrorMapper
    }
}
