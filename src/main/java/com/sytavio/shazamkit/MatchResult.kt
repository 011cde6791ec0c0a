/*
 * Represents a match outcome as one of three cases; Match also lists matched items.
 */
package com.sytavio.shazamkit

sealed class MatchResult {
     data class Match(
         val matchedMediaItems: List<MatchedMediaItem>,
         val querySignature: Signature): MatchResult()

     data class NoMatch(
         val querySignature: Signature): MatchResult()

     /**
      * Only this case allows a missing query signature.
      */
     data class Error(
         val exception: ShazamKitMatchException,
         val querySignature: Signature?): MatchResult()
}
