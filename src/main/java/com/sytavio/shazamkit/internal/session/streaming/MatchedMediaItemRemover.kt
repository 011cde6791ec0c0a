/*
 * Strips media metadata from a match result, keeping one item's skew and timing values plus the
 * query signature, so callers get position data without catalog content.
 */
package com.sytavio.shazamkit.internal.session.streaming

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.MediaItem

/**
 * Clears the MediaItem from a MatchedMediaItem's fields, leaving only the skew and timing fields
 */
internal class MatchedMediaItemRemover : (MatchResult.Match) -> MatchResult.Match {
    override fun invoke(original: MatchResult.Match): MatchResult.Match {
        // Only the first item survives and any others are dropped; first() throws
        // NoSuchElementException if the list is empty.
        val item = original.matchedMediaItems.first()
        return MatchResult.Match(
            listOf(
                MatchedMediaItem(
                    mediaItem = MediaItem(emptyMap()),
                    speedSkew = item.speedSkew,
                    frequencySkew = item.frequencySkew,
                    matchOffsetInMs = item.matchOffsetInMs,
                    audioStartTimestamp = item.audioStartTimestamp
                )
            ),
            querySignature = original.querySignature
        )
    }
}
