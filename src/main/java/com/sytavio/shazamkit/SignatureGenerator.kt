package com.sytavio.shazamkit

/**
 * Builds a [Signature] from 16-bit mono PCM appended in order.
 */
interface SignatureGenerator {
    /**
     * Only the first meaningfulLengthInBytes bytes count, two bytes a sample.
     */
    fun append(audioData: ByteArray, meaningfulLengthInBytes: Int, timestamp: Long)

    fun generateSignature(): Signature
}
