/*
 * Builds a TimeRangesBasedTimeline for a match. It wires in event lookups built from that same
 * match, plus the offset updater and the start-timestamp delayer that adjust each emitted result.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult

internal class TimelineFactory : (MatchResult.Match) -> Timeline {
    override fun invoke(match: MatchResult.Match): Timeline = TimeRangesBasedTimeline(
        matchResult = match,
        timelineEvents = MatchBasedTimelineEvents(match),
        updateMatchOffset = MatchOffsetUpdater(),
        delayMatchAudioStartTimestamp = MatchAudioStartTimeStampDelayer()
    )
}
