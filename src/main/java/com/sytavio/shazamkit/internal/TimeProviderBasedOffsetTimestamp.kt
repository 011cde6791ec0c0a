package com.sytavio.shazamkit.internal

internal class TimeProviderBasedOffsetTimestamp(
    private val timeProvider: TimeProvider,
    /**
     * Timestamp in milliseconds
     */
    private var timestampInMs: Long
) : OffsetTimestamp {
    override fun add(deltaInMs: Double): OffsetTimestamp {
        // The fractional part of deltaInMs is truncated toward zero, e.g. adding 2.9 to 1000 gives
        // 1001.
        return TimeProviderBasedOffsetTimestamp(timeProvider, timestampInMs + deltaInMs.toLong())
    }

    override fun getTimePassedSinceTimestampInMs(): Long {
        // The result is now minus the timestamp, which is positive for a timestamp in the past.
        return timeProvider.getNowMs() - timestampInMs
    }

    /**
     * Only timestampInMs is compared; two instances with different time providers are equal when
     * the timestamps match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TimeProviderBasedOffsetTimestamp

        if (timestampInMs != other.timestampInMs) return false

        return true
    }

    override fun hashCode(): Int {
        return timestampInMs.hashCode()
    }
}
