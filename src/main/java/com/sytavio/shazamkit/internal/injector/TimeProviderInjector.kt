package com.sytavio.shazamkit.internal.injector

import com.sytavio.shazamkit.internal.TimeProvider

/**
 * Each call gives a new TimeProvider, and all of them read the same system clock.
 */
internal object TimeProviderInjector {
    /**
     * Wall-clock milliseconds, the time base of the timestamps the app hands to matchStream.
     */
    fun timeProvider(): TimeProvider = TimeProvider(System::currentTimeMillis)
}
