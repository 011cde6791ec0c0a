package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.extensions.contains

/**
 * When a superset includes time-ranged and always-valid matched items,
 * filters out what is out of range at the moment, leaving generic always-valid matches or no match at all.
 */
internal class TimeRangedMatchFilter(
    private val removeMatchedMediaItems: (MatchResult.Match) -> MatchResult.Match
) : (MatchResult.Match) -> MatchResult.Match {

    /**
     * An empty match is returned as is, without calling removeMatchedMediaItems.
     */
    override fun invoke(match: MatchResult.Match): MatchResult.Match {
        if (match.matchedMediaItems.isEmpty()) {
            return match
        }
        return match
            .matchedMediaItems
            .filter { matchedMediaItem ->
                matchedMediaItem.timeRanges.isEmpty() || matchedMediaItem.hasTimeRangeValidNow(match.querySignature)
            }
            .let { validMatchedMediaItems ->
                if (validMatchedMediaItems.isEmpty()) {
                    // When every item is time-ranged and out of range, the decision on what to
                    // return is left to the injected function.
                    return@let removeMatchedMediaItems(match)
                }
                MatchResult.Match(
                    matchedMediaItems = validMatchedMediaItems,
                    querySignature = match.querySignature
                )
            }
    }

    /**
     * Checks the position at the end of the query signature, e.g. offset 4000 ms plus a 3000 ms
     * signature tests 7.0 s against the ranges.
     */
    private fun MatchedMediaItem.hasTimeRangeValidNow(sig: Signature): Boolean =
        matchOffsetInMs?.let { offset ->
            timeRanges.isNotEmpty() && timeRanges.any { timeRange ->
                millisToSeconds(offset.toDouble() + sig.durationInMs) in timeRange
            }
        } ?: true // without a match offset there is nothing to check against, so the item is kept

    private fun millisToSeconds(millis: Double) = if (millis > 0) millis / 1000 else millis
}
