/*
 * Supplies a fresh MatchedMediaItemRemover on each call, typed only as a function from one
 * MatchResult.Match to another.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.internal.session.streaming.MatchedMediaItemRemover

object MatchedMediaItemRemoverInjector {
    fun matchedMediaItemRemover(): (MatchResult.Match) -> MatchResult.Match {
        return MatchedMediaItemRemover()
    }
}
