package com.sytavio.shazamkit.internal.catalog.custom.sigx

import com.sytavio.recognition.Searcher
import com.sytavio.shazamkit.internal.catalog.custom.model.RawSignature

/**
 * A searcher over a fixed set of reference signatures; a result's index is the reference's
 * position in that set.
 */
internal interface SigXSearcherWrapper {
    fun isLoaded(): Boolean

    /**
     * Null when no reference matches. A result's index points into the set the searcher was built
     * from.
     */
    fun search(rawSignature: RawSignature): Searcher.Result?

    fun close()
}
