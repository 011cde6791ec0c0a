/*
 * Assembles the mapper that turns a Signature and a server ResponseBody into an internal
 * RecognitionResult.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper

import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.ResponseBodyToRecognitionResultMapper
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody

internal object ResponseBodyToRecognitionResultMapperInjector {
    fun responseBodyToRecognitionResultMapper(): (Signature, ResponseBody) -> RecognitionResult {
        // Artwork is converted through ArtworkToURLMapperInjector's mapper, so changes to artwork
        // handling there reach these results; a new result mapper is made on every call.
        return ResponseBodyToRecognitionResultMapper(
            artworkToUrlMapper = ArtworkToURLMapperInjector.artworkToURLMapper()
        )
    }
}
