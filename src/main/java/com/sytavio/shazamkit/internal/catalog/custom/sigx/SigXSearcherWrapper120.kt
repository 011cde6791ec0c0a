/*
 * Wraps a Searcher built once from the given signatures and density; search hands it a
 * RawSignature's raw bytes, and close is forwarded to it.
 */
package com.sytavio.shazamkit.internal.catalog.custom.sigx

import com.sytavio.recognition.Searcher
import com.sytavio.shazamkit.internal.catalog.custom.model.RawSignature

internal class SigXSearcherWrapper120(
    signatures: Array<ByteArray>,
    density: Searcher.Density
) : SigXSearcherWrapper {
    private val searcher = Searcher(signatures, density)

    override fun isLoaded(): Boolean {
        // Asks the Searcher class itself, not this wrapper's instance, whether it is loaded.
        return Searcher.isLoaded()
    }

    override fun search(rawSignature: RawSignature): Searcher.Result? {
        return searcher.search(rawSignature.data)
    }

    override fun close() {
        searcher.close()
    }
}
