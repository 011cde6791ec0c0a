/*
 * Creates a MatchBasedTimelineEvents for each match, so callers depend only on the interface.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult

internal class TimelineEventsFactory : (MatchResult.Match) -> TimelineEvents {
    override fun invoke(match: MatchResult.Match): TimelineEvents = MatchBasedTimelineEvents(match)
}
