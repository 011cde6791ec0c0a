// Stand-in for the native signature library's SigX (libraries loaded by the SDK): computes a real
// fingerprint (see Fingerprint) from the 16-bit PCM it is fed. Nothing native is loaded.
package com.sytavio.sigx

import com.sytavio.sig.SampleRate
import com.sytavio.sig.SigOptions
import com.sytavio.sig.SigType

/**
 * A progressive signature: [flow] appends little-endian 16-bit samples, [signature] is the
 * fingerprint of everything flowed since the last [reset].
 */
class SigX(sigType: SigType, sampleRate: SampleRate, sigOptions: SigOptions) {
    private val sampleRateInHz = sampleRate.hz
    private var extractor = Fingerprint.Extractor(sampleRateInHz)
    private var sampleCount = 0L

    @Synchronized
    fun flow(audio: ByteArray, samples: Int) {
        for (i in 0 until samples) {
            extractor.add(((audio[2 * i].toInt() and 0xFF) or (audio[2 * i + 1].toInt() shl 8)).toShort())
        }
        sampleCount += samples
    }

    val signature: ByteArray
        @Synchronized get() = Fingerprint.encode(extractor.frames.toByteArray())

    val sampleSeconds: Double
        @Synchronized get() = sampleCount.toDouble() / sampleRateInHz

    @Synchronized
    fun reset() {
        extractor = Fingerprint.Extractor(sampleRateInHz)
        sampleCount = 0L
    }

    fun close() = Unit

    companion object {
        val libToLoad: List<String> = emptyList()

        fun isLoaded(): Boolean = true
    }
}
