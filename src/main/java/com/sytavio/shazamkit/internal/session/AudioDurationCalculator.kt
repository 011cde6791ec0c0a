/*
 * Turns a 16-bit PCM byte count into whole milliseconds at the configured sample rate.
 */
package com.sytavio.shazamkit.internal.session

import com.sytavio.shazamkit.AudioSampleRateInHz

/**
 * Integer division truncates twice: at 44100 Hz, 88200 bytes give 44100 samples and 1000 ms, and
 * 88201 bytes still give 1000 ms.
 */
internal class AudioDurationCalculator(private val audioSampleRateInHz: AudioSampleRateInHz) : (Int) -> Long {
    // Two bytes per sample; result in milliseconds
    override fun invoke(bytesLength: Int): Long =
        ((bytesLength / SigxBasedSignatureGenerator.ENCODING_PCM_16BIT_BYTE_ALLOCATION) * 1_000 / audioSampleRateInHz.value).toLong()
}
