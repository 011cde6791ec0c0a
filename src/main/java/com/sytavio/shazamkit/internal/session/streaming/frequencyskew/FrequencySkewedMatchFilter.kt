/*
 * Filters a match's media items down to those whose frequency skew lies inside one of their
 * allowed ranges, passing the whole match to the injected removal function when no item survives.
 */
package com.sytavio.shazamkit.internal.session.streaming.frequencyskew

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.internal.extensions.contains

internal class FrequencySkewedMatchFilter(
    private val removeMatchedMediaItems: (MatchResult.Match) -> MatchResult.Match
) : (MatchResult.Match) -> MatchResult.Match {

    private fun MatchedMediaItem.hasAllowedFrequencySkew(): Boolean {
        // An item with no measured skew is always kept.
        val frequencySkew = frequencySkew ?: return true
        if (frequencySkewRanges.isEmpty()) return false

        return frequencySkewRanges.any { frequencySkew.toDouble() in it }
    }

    override fun invoke(match: MatchResult.Match): MatchResult.Match {
        if (match.matchedMediaItems.isEmpty()) return match

        // Items that declare no ranges pass unchecked; any other item needs its skew, as a Double,
        // inside at least one range.
        val filteredMatchedMediaItems = match.matchedMediaItems.filter { it.frequencySkewRanges.isEmpty() || it.hasAllowedFrequencySkew() }

        // An empty result is delegated to removeMatchedMediaItems rather than returned as a match
        // with no items.
        if (filteredMatchedMediaItems.isEmpty()) return removeMatchedMediaItems(match)

        return MatchResult.Match(
            matchedMediaItems = filteredMatchedMediaItems,
            querySignature = match.querySignature
        )
    }
}
