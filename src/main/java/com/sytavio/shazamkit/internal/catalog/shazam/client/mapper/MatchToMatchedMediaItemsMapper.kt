package com.sytavio.shazamkit.internal.catalog.shazam.client.mapper

import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.internal.catalog.model.Match

/**
 * Keeps the match's media item, skews and start timestamp; the offset turns from seconds to
 * milliseconds.
 */
internal class MatchToMatchedMediaItemsMapper : (Match) -> MatchedMediaItem {
    /**
     * An offsetInSeconds of 1.5 becomes a matchOffsetInMs of 1500.0, and a null offset stays null.
     */
    override fun invoke(match: Match): MatchedMediaItem = MatchedMediaItem(
        mediaItem = match.mediaItem,
        speedSkew = match.speedSkew,
        frequencySkew = match.frequencySkew,
        matchOffsetInMs = match.offsetInSeconds?.times(MILLIS_IN_SECOND),
        audioStartTimestamp = match.audioStartTimestamp
    )

    private companion object {
        const val MILLIS_IN_SECOND = 1000f
    }
}
