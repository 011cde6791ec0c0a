package com.sytavio.shazamkit

/**
 * The sample rates signatures can be generated from.
 */
enum class AudioSampleRateInHz(val value: Int) {
    /**
     * value is in hertz; at 48 000 Hz, 16-bit mono PCM comes to 96 000 bytes a second.
     */
    SAMPLE_RATE_48000(48_000),
    SAMPLE_RATE_44100(44_100),
    SAMPLE_RATE_32000(32_000),
    SAMPLE_RATE_16000(16_000)
}
