/*
 * Supplies the function that turns a local catalog match, together with the signature that was
 * searched, into a RecognitionResult.
 */
package com.sytavio.shazamkit.internal.injector.catalog.custom.mapper

import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalRecognition
import com.sytavio.shazamkit.internal.catalog.custom.mapper.LocalRecognitionToRecognitionResultMapper
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult

internal object LocalRecognitionToRecognitionResultMapperInjector {

    /**
     * The object itself is returned, typed only as a function.
     */
    fun localRecognitionToRecognitionResultMapper(): (Signature, LocalRecognition) -> RecognitionResult =
        LocalRecognitionToRecognitionResultMapper
}
