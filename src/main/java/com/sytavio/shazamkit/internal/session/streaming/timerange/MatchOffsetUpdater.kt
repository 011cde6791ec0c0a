/*
 * Rebuilds a match in which every matched item's match offset is replaced by one given value,
 * converted from Double to Float. The media item, skews, audio start timestamp and query signature
 * are carried over.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.MediaItem

internal class MatchOffsetUpdater : (MatchResult.Match, Double) -> MatchResult.Match {

    override fun invoke(match: MatchResult.Match, matchOffsetInMs: Double): MatchResult.Match {
        // Each item gets the same new offset, whatever its previous offset was.
        return MatchResult.Match(match.matchedMediaItems.map { matchedMediaItem ->
            MatchedMediaItem(
                mediaItem = MediaItem(matchedMediaItem),
                speedSkew = matchedMediaItem.speedSkew,
                frequencySkew = matchedMediaItem.frequencySkew,
                matchOffsetInMs = matchOffsetInMs.toFloat(),
                audioStartTimestamp = matchedMediaItem.audioStartTimestamp
            )
        }, querySignature = match.querySignature)
    }
}
