/*
 * Exposes the conversion from RecognitionClientError to the internal RecognitionError model as a
 * plain function value, so callers never depend on the concrete mapper type.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper

import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError
import com.sytavio.shazamkit.internal.catalog.shazam.client.mapper.RecognitionClientErrorToRecognitionErrorMapper

internal object RecognitionClientErrorToRecognitionErrorMapperInjector {
    fun recognitionClientErrorToRecognitionErrorMapper(): (RecognitionClientError) -> RecognitionError {
        // The mapper is referenced, not constructed, so every call returns the same one.
        return RecognitionClientErrorToRecognitionErrorMapper
    }
}
