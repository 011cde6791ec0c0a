package com.sytavio.shazamkit

import com.sytavio.shazamkit.internal.OffsetTimestamp

/**
 * Shazam audio signature
 *
 * A signature is a compact audio fingerprint that can be used to run queries on a catalog.
 * See [SignatureGenerator] to create a signature
 *
 * @param dataRepresentation, the actual audio fingerprint
 * @param durationInMs, the duration in milliseconds of the fingerprint
 */
data class Signature(
    val dataRepresentation: ByteArray,
    val durationInMs: Long,
    internal val audioStartTimestamp: OffsetTimestamp
) {
    /**
     * audioStartTimestamp is left out, so signatures with the same bytes and duration are equal
     * even when captured at different times.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Signature

        // contentEquals compares array elements; the default data class equality would compare
        // array references.
        if (!dataRepresentation.contentEquals(other.dataRepresentation)) return false
        if (durationInMs != other.durationInMs) return false

        return true
    }

    override fun hashCode(): Int {
        // This must agree with equals, so it also leaves out audioStartTimestamp.
        var result = dataRepresentation.contentHashCode()
        result = 31 * result + durationInMs.hashCode()
        return result
    }
}
