/*
 * Builds a searcher wrapper by copying each RawSignature's bytes, in order, into an array, and
 * always uses high density.
 */
package com.sytavio.shazamkit.internal.catalog.custom.sigx

import com.sytavio.recognition.Searcher
import com.sytavio.shazamkit.internal.catalog.custom.model.RawSignature

internal class SigXSearcherWrapperProvider : (Array<RawSignature>) -> SigXSearcherWrapper {
    override fun invoke(
        rawSignatures: Array<RawSignature>
    ): SigXSearcherWrapper {
        val signatures: Array<ByteArray> =
            rawSignatures.map { signature -> signature.data }.toTypedArray()
        return SigXSearcherWrapper120(signatures, Searcher.Density.High)
    }
}
