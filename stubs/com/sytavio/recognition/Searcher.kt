// Stand-in for the native search library's Searcher (com.sytavio.recognition): finds a query
// fingerprint inside reference fingerprints for real (see com.sytavio.sigx.Fingerprint).
package com.sytavio.recognition

import com.sytavio.sigx.Fingerprint

/**
 * Searches [signatures], fingerprints as SigX writes them; an unreadable one throws
 * IllegalArgumentException here, an unreadable query in [search].
 */
class Searcher(signatures: Array<ByteArray>, private val density: Density) {
    private val references = signatures.map { requireNotNull(Fingerprint.decode(it)) { "Unreadable reference signature" } }

    /**
     * How much of the query must agree with a reference: the share of its sounding frames.
     */
    enum class Density(internal val minShare: Double) { High(0.4) }

    /**
     * The reference's [index], the query's offset in it and its pitch skew in cents.
     */
    class Result(val index: Long, val offsetInMs: Float, val frequencySkew: Float)

    fun search(signature: ByteArray): Result? {
        val query = requireNotNull(Fingerprint.decode(signature)) { "Unreadable signature" }
        return references.withIndex()
            .mapNotNull { (index, reference) -> Fingerprint.locate(query, reference, density.minShare)?.let { index to it } }
            .maxByOrNull { (_, hit) -> hit.votes }
            ?.let { (index, hit) -> Result(index.toLong(), hit.offsetMs.toFloat(), hit.frequencySkewCents) }
    }

    fun close() = Unit

    companion object {
        fun isLoaded(): Boolean = true
    }
}
