/*
 * Provides a TimeRangedMatchFilter constructed with a new MatchedMediaItemRemover, typed as a
 * Match-to-Match function, with fresh instances of both built on every call.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.internal.injector.session.streaming.MatchedMediaItemRemoverInjector
import com.sytavio.shazamkit.internal.session.streaming.timerange.TimeRangedMatchFilter

object TimeRangedMatchFilterInjector {
    fun timeRangedMatchFilter(): (MatchResult.Match) -> MatchResult.Match {
        return TimeRangedMatchFilter(MatchedMediaItemRemoverInjector.matchedMediaItemRemover())
    }
}
