/*
 * Indexes a match's items by their time ranges so that a timeline can ask two things: which items
 * apply at a millisecond offset, and when the next range boundary comes. The constructor sorts
 * items into ranged and unranged groups and turns each range bound from seconds into a millisecond
 * event time. The queries only read this state afterwards.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.internal.extensions.contains

/**
 * Represents significant events of a time range timeline: either the beginning or the end.
 */
internal class MatchBasedTimelineEvents(private val originalMatch: MatchResult.Match) : TimelineEvents {

    /**
     * These are sets, so equal bounds merge: two ranges that both start at 10 s give one event at
     * 10000.0.
     */
    private val ingressTimes = mutableSetOf<Double>()
    private val egressTimes = mutableSetOf<Double>()
    private val timeRangedMatchedMediaItems = mutableListOf<MatchedMediaItem>()
    private val alwaysValidMatchedMediaItems = mutableListOf<MatchedMediaItem>()

    init {
        originalMatch.matchedMediaItems.forEach { matchedMediaItem ->
            if (matchedMediaItem.timeRanges.isNotEmpty()) {
                timeRangedMatchedMediaItems += matchedMediaItem
                matchedMediaItem.timeRanges.forEach {
                    ingressTimes.add(secondsToMillis(it.lowerBound))
                    egressTimes.add(secondsToMillis(it.upperBound))
                }
            } else {
                alwaysValidMatchedMediaItems += matchedMediaItem
            }
        }
    }

    override fun findMatchedMediaItemsValidAt(offsetInMs: Double): MatchResult.Match {
        val correctMatchedItemsForSpecifiedOffset =
            timeRangedMatchedMediaItems
                .filter { item ->
                    item.timeRanges.any { timeRange ->
                        millisToSeconds(offsetInMs) in timeRange
                    }
                }

        // Unranged items are added after the filtered ones, so they appear at every offset.
        return MatchResult.Match(
            correctMatchedItemsForSpecifiedOffset + alwaysValidMatchedMediaItems,
            originalMatch.querySignature
        )
    }

    override fun findNextEventTime(offsetInMs: Double): Double? {
        // Returns the smallest boundary strictly after the offset, or null when none is left. For
        // example, events {10000, 20000} at offset 10000 give 20000.
        return (ingressTimes + egressTimes).sorted().firstOrNull { it > offsetInMs }
    }

    /**
     * Values of zero or below pass through unconverted, so -500 stays -500 instead of becoming
     * -0.5.
     */
    private fun millisToSeconds(millis: Double) = if (millis > 0) millis / 1000 else millis
    private fun secondsToMillis(seconds: Double): Double = seconds * 1000
}
