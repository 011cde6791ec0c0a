// Stand-in for the native signature library's settings (com.sytavio.sig): the values the SDK passes.
package com.sytavio.sig

enum class SigType { PROGRESSIVE }

enum class SigOptions { NORMAL }

enum class SampleRate(val hz: Int) {
    RATE_16000(16_000),
    RATE_32000(32_000),
    RATE_44100(44_100),
    RATE_48000(48_000);

    companion object {
        /**
         * Throws NoSuchElementException for a rate the library does not take.
         */
        fun fromInt(hz: Int): SampleRate = entries.first { it.hz == hz }
    }
}
