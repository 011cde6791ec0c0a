package com.sytavio.shazamkit.internal.catalog.custom

import com.sytavio.shazamkit.MediaItem
import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalog
import com.sytavio.shazamkit.internal.catalog.custom.model.RawSignature

/**
 * What a custom catalog holds: its signatures, in order, and the media items of each.
 */
internal interface CustomCatalogContents {
    /**
     * signatureIndex is a position in getSignatures(), as a searcher result reports it. That order
     * must not change between the two calls, or a match names the wrong items.
     */
    fun getMediaItemForSignature(signatureIndex: Long): Set<MediaItem>

    fun getSignatures(): Array<RawSignature>

    fun populate(fromCatalog: RawCustomCatalog)
}
