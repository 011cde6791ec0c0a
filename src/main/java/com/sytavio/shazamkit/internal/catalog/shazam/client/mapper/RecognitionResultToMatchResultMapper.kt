/*
 * Turns an internal recognition result into the public match result. Both outcomes keep the query
 * signature.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.mapper

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.model.Match
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult

/**
 * No matches give NoMatch; otherwise a Match of every item in the given order.
 */
internal class RecognitionResultToMatchResultMapper(
    private val matchToMatchedMediaItemsMapper: (Match) -> MatchedMediaItem
) : (RecognitionResult, Signature) -> MatchResult {
    override fun invoke(recognitionResult: RecognitionResult, signature: Signature): MatchResult =
        if (recognitionResult.matches.isEmpty()) {
            // An empty list is reported as NoMatch rather than as a Match with no items. A local
            // NoMatch also produces an empty list.
            MatchResult.NoMatch(signature)
        } else {
            MatchResult.Match(recognitionResult.matches.map(matchToMatchedMediaItemsMapper), signature)
        }
}
