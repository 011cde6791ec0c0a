package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

/**
 * Give it a set of [MatchResult.Match] which may be time ranged and provide descriptions of how the match timeline looks like.
 */
internal class TimeRangesBasedTimeline(
    private val matchResult: MatchResult.Match,
    private val timelineEvents: TimelineEvents,
    private val updateMatchOffset: (MatchResult.Match, Double) -> MatchResult.Match,
    private val delayMatchAudioStartTimestamp: (MatchResult.Match, Double) -> MatchResult.Match
) : Timeline {

    /**
     * Taken from the first item only; null means no timeline can be built and delayedResults is
     * empty.
     */
    private val creationOffset: Double?
    private val sigDurationInMs: Long

    init {
        creationOffset = matchResult.matchedMediaItems.firstOrNull()?.matchOffsetInMs?.toDouble()
        sigDurationInMs = matchResult.querySignature.durationInMs
    }

    /**
     * Returns a [Flow] sequence of delayed identifications.
     */
    override fun delayedResults(): Flow<MatchResult> = if (creationOffset != null) flow {
        // The timeline starts at the end of the signature, matching the position
        // TimeRangedMatchFilter checks.
        var currentOffset = creationOffset + sigDurationInMs
        if (!currentCoroutineContext().isActive) return@flow
        var nextEventOffset = timelineEvents.findNextEventTime(currentOffset) ?: return@flow // if null there are no further events, so there's nothing to emit
        var untilNextEventOffset = nextEventOffset - currentOffset

        // Waits until the next range boundary before emitting; the fractional part of the gap is
        // dropped by toLong.
        delay(untilNextEventOffset.toLong())
        do {
            val validItemsForCurrentOffset = timelineEvents.findMatchedMediaItemsValidAt(nextEventOffset)
            // The signature duration is subtracted back so the stored offset stays the start of
            // the query, as in the original match.
            val itemsWithUpdatedOffset = updateMatchOffset(validItemsForCurrentOffset, nextEventOffset - sigDurationInMs)
            // Shifted by all the time waited since the timeline started, so the start timestamp
            // reflects when this emission happens.
            val itemsWithAudioStartTimeAdjusted = delayMatchAudioStartTimestamp(
                itemsWithUpdatedOffset,
                nextEventOffset - creationOffset - sigDurationInMs
            )
            emit(itemsWithAudioStartTimeAdjusted)
            if (!currentCoroutineContext().isActive) return@flow

            // Moving to the event just handled makes findNextEventTime return the following
            // boundary, which keeps the loop advancing.
            currentOffset = nextEventOffset
            nextEventOffset = timelineEvents.findNextEventTime(currentOffset) ?: return@flow
            untilNextEventOffset = nextEventOffset - currentOffset

            delay(untilNextEventOffset.toLong())
        } while (true)
    } else emptyFlow()
}
