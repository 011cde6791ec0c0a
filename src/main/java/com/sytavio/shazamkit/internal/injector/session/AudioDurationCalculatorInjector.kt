/*
 * Builds the duration function, from Int to Long, for one audio sample rate.
 */
package com.sytavio.shazamkit.internal.injector.session

import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.internal.session.AudioDurationCalculator

internal object AudioDurationCalculatorInjector {
    fun audioDurationCalculator(audioSampleRateInHz: AudioSampleRateInHz): (Int) -> Long {
        // The rate is fixed here, so callers pass only the Int.
        return AudioDurationCalculator(audioSampleRateInHz)
    }
}
