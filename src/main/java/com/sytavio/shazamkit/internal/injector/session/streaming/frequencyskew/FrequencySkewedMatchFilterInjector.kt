/*
 * Builds a FrequencySkewedMatchFilter constructed with a new MatchedMediaItemRemover and exposes
 * it as a Match-to-Match function, creating fresh instances of both on every call.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.frequencyskew

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.internal.injector.session.streaming.MatchedMediaItemRemoverInjector
import com.sytavio.shazamkit.internal.session.streaming.frequencyskew.FrequencySkewedMatchFilter

object FrequencySkewedMatchFilterInjector {
    fun frequencySkewedMatchFilter(): (MatchResult.Match) -> MatchResult.Match {
        return FrequencySkewedMatchFilter(MatchedMediaItemRemoverInjector.matchedMediaItemRemover())
    }
}
