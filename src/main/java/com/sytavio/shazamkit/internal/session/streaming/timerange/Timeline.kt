/*
 * Declares a source of match results that are emitted over time as a Flow.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult
import kotlinx.coroutines.flow.Flow

internal interface Timeline {
    fun delayedResults(): Flow<MatchResult>
}
