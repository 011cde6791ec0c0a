package com.sytavio.shazamkit

import java.io.InputStream

/**
 * A catalog of your own reference signatures, matched on the device.
 */
interface CustomCatalog : Catalog {
    /**
     * Adds the entries of catalog data: one JSON object a line, with the entry's "id", its
     * reference signature's data representation in base64 as "signature", and the media item's
     * parameters (the [MediaItem] keys) as "mediaItem".
     */
    suspend fun addFromCatalog(catalogData: InputStream)
}
