/*
 * Assembles the mapper that turns a RecognitionResult and its Signature into a public MatchResult.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.catalog.shazam.client.mapper.RecognitionResultToMatchResultMapper

internal object RecognitionResultToMatchResultMapperInjector {
    internal fun recognitionResultToMatchResultMapper(): (RecognitionResult, Signature) -> MatchResult {
        // It reuses the sibling injector's Match conversion, the same one the session matchers
        // use, so matches are mapped the same way in both places; a new instance is built on every
        // call.
        return RecognitionResultToMatchResultMapper(
            matchToMatchedMediaItemsMapper = MatchToMatchedMediaItemsMapperInjector.matchToMatchedMediaItemsMapper()
        )
    }
}
