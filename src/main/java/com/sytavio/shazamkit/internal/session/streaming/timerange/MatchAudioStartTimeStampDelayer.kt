/*
 * Rebuilds a match so that each matched item's audio start timestamp is shifted by a given number
 * of milliseconds. The media item, both skews, the match offset and the query signature are
 * carried over unchanged.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.MediaItem

internal class MatchAudioStartTimeStampDelayer : (MatchResult.Match, Double) -> MatchResult.Match {

    override fun invoke(match: MatchResult.Match, deltaInMs: Double): MatchResult.Match {
        return MatchResult.Match(match.matchedMediaItems.map { matchedMediaItem ->
            val startTimeWithDeltaAdjusted = matchedMediaItem.audioStartTimestamp.add(deltaInMs)
            MatchedMediaItem(
                mediaItem = MediaItem(matchedMediaItem),
                speedSkew = matchedMediaItem.speedSkew,
                frequencySkew = matchedMediaItem.frequencySkew,
                matchOffsetInMs = matchedMediaItem.matchOffsetInMs,
                audioStartTimestamp = startTimeWithDeltaAdjusted
            )
        }, querySignature = match.querySignature)
    }
}
