/*
 * Declares lookups for the items valid at a millisecond offset and for the next event time after
 * an offset.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult

internal interface TimelineEvents {
    fun findMatchedMediaItemsValidAt(offsetInMs: Double): MatchResult.Match
    fun findNextEventTime(offsetInMs: Double): Double?
}
