package com.sytavio.shazamkit.internal.catalog.custom.model

/**
 * The entries of catalog data, seen as media items by id and as signatures by id, both in the
 * data's order.
 */
internal class RawCustomCatalog(entries: List<RawCustomCatalogEntry>) {
    val idWithMediaItems: List<RawCustomCatalogEntry> = entries
    /**
     * Both lists keep the data's order, so index i names the same entry in each.
     */
    val idWithRawSignatures: List<Pair<Id, RawSignature>> = entries.map { it.id to it.signature }
}
