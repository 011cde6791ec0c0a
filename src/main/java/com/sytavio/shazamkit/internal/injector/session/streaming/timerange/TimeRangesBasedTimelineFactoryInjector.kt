/*
 * Returns a new TimelineFactory per call, exposed only as a function from a MatchResult.Match to a
 * Timeline.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.internal.session.streaming.timerange.Timeline
import com.sytavio.shazamkit.internal.session.streaming.timerange.TimelineFactory

internal object TimeRangesBasedTimelineFactoryInjector {
    fun timeRangesBasedTimelineFactory(): (MatchResult.Match) -> Timeline {
        return TimelineFactory()
    }
}
