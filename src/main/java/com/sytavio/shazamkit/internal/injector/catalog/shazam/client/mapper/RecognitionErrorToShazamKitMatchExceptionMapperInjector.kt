/*
 * Exposes the conversion from the internal RecognitionError to the public ShazamKitMatchException
 * as a plain function value.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper

import com.sytavio.shazamkit.ShazamKitMatchException
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.shazam.client.mapper.RecognitionErrorToShazamKitMatchExceptionMapper

internal object RecognitionErrorToShazamKitMatchExceptionMapperInjector {
    fun recognitionErrorToShazamKitMatchExceptionMapper(): (RecognitionError) -> ShazamKitMatchException {
        // The mapper is referenced rather than constructed, so all callers share one.
        return RecognitionErrorToShazamKitMatchExceptionMapper
    }
}
