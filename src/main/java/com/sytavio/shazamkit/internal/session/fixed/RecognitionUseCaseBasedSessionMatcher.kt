/*
 * Turns a signature into a MatchResult by running a RecognitionUseCase under a fresh recognition
 * id and mapping its outcome. A Failure becomes MatchResult.Error through the injected error
 * mapper, while a Success becomes NoMatch or Match depending on whether any matches came back.
 */
package com.sytavio.shazamkit.internal.session.fixed

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.ShazamKitMatchException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.model.Match
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import java.util.UUID

internal class RecognitionUseCaseBasedSessionMatcher(
    private val recognitionUseCase: RecognitionUseCase,
    private val mapMatchToMatchedMediaItem: (Match) -> MatchedMediaItem,
    private val mapRecognitionErrorToShazamKitMatchException: (RecognitionError) -> ShazamKitMatchException
) : SessionMatcher {

    override suspend fun matchSignature(signature: Signature): MatchResult {
        // Each call gets a new random id, so repeated matches of the same signature run under
        // distinct ids.
        val recognitionId = TagId(UUID.randomUUID())
        return when (val recognitionResult = recognitionUseCase.recognize(signature, recognitionId)) {
            is ShazamKitResult.Failure -> {
                val matchException = mapRecognitionErrorToShazamKitMatchException(recognitionResult.reason)
                MatchResult.Error(matchException, signature)
            }
            is ShazamKitResult.Success -> {
                val matches = recognitionResult.data.matches
                // An empty match list yields NoMatch, so a Match result from here never carries an
                // empty item list.
                if (matches.isEmpty()) {
                    return MatchResult.NoMatch(signature)
                }
                // Each Match maps to exactly one MatchedMediaItem, keeping the recognition order.
                val matchedMediaItems = matches.map(mapMatchToMatchedMediaItem)
                MatchResult.Match(matchedMediaItems, signature)
            }
        }
    }
}
