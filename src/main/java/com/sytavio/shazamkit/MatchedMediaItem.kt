package com.sytavio.shazamkit

import com.sytavio.shazamkit.internal.OffsetTimestamp

class MatchedMediaItem(
    mediaItem: MediaItem,

    /// The ratio between the speed of the queried audio and the matched audio. If this value is equal
    /// to 1,  the audio matches the original without speed changes. If this value is less than 1, the
    /// queried audio is slower than the original. If this value is greater than 1, the queried audio
    /// is faster than the original.
    internal val speedSkew: Float? = null,

    /// Difference in cents between the queried audio and the matched audio.
    val frequencySkew: Float? = null,

    /// The offset of the queried audio relative to the matched audio, measured in milliseconds.
    /// It can also be interpreted as a timestamp of the current playhead position within the matched audio at the start
    /// of a queried audio.
    val matchOffsetInMs: Float? = null,

    /// A timestamp that captures the offset at audio recording and the system time at recording to predict the current
    /// playhead position within the matched audio. The playhead position can be estimated by adding the time passed since `audioStartTimestamp`
    /// to `matchOffsetInMs`.
    internal val audioStartTimestamp: OffsetTimestamp
) : MediaItem(mediaItem) {

    /// A transient prediction of the current match offset. Calling `predictedCurrentMatchOffset` will give a more
    /// accurate result than reading `matchOffsetInMs` as it will add the time passed since the
    /// audio was recorded. This prediction will degrade over time since it does not account for track speed changes.
    val predictedCurrentMatchOffset: Float?
        get() = matchOffsetInMs?.plus(audioStartTimestamp.getTimePassedSinceTimestampInMs())

    /**
     * Equality ignores audioStartTimestamp, so two matches with the same item and skews are equal
     * even if they were recorded at different times.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // Compares the parameter maps through MediaItem, so the media metadata must match as well
        // as the skew values.
        if (!super.equals(other)) return false

        other as MatchedMediaItem

        if (speedSkew != other.speedSkew) return false
        if (frequencySkew != other.frequencySkew) return false
        if (matchOffsetInMs != other.matchOffsetInMs) return false

        return true
    }

    /**
     * Hashes the same fields equals compares, with null counted as 0, so equal items always give
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (speedSkew?.hashCode() ?: 0)
        result = 31 * result + (frequencySkew?.hashCode() ?: 0)
        result = 31 * result + (matchOffsetInMs?.hashCode() ?: 0)
        return result
    }
}
