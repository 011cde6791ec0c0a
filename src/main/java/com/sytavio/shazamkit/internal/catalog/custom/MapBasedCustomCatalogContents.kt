/*
 * Holds a custom catalog in memory. populate fills three maps from a RawCustomCatalog, linking
 * each id to its media items and each signature's position in the catalog to its id. A lookup by
 * signature index then goes from position to id to media items, and getSignatures returns the
 * signatures in insertion order.
 */
package com.sytavio.shazamkit.internal.catalog.custom

import com.sytavio.shazamkit.MediaItem
import com.sytavio.shazamkit.internal.catalog.custom.model.Id
import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalog
import com.sytavio.shazamkit.internal.catalog.custom.model.RawSignature

internal class MapBasedCustomCatalogContents : CustomCatalogContents {
    private val idToMediaItems = mutableMapOf<Id, MutableSet<MediaItem>>()
    private val rawSignaturesToId = linkedMapOf<RawSignature, Id>()
    private val indexToId = mutableMapOf<Long, Id>()

    private fun getSetFor(id: Id) = idToMediaItems.getOrPut(id) { linkedSetOf() }

    override fun getMediaItemForSignature(signatureIndex: Long): Set<MediaItem> {
        // getValue throws if no signature was populated at that index; an id that has no media
        // items yields an empty set.
        return idToMediaItems[indexToId.getValue(signatureIndex)]?.toSet() ?: emptySet()
    }

    override fun getSignatures() = rawSignaturesToId.keys.toTypedArray()

    override fun populate(fromCatalog: RawCustomCatalog) {
        fromCatalog.idWithMediaItems.forEach { item ->
            getSetFor(item.id).add(item.mediaItem)
        }

        // Signatures are indexed by their position in the catalog
        rawSignaturesToId.putAll(
            fromCatalog.idWithRawSignatures.mapIndexed { idx, (id, signature) ->
                indexToId[idx.toLong()] = id
                signature to id
            }.toMap()
        )
    }
}
