package com.sytavio.shazamkit.internal.catalog.custom.model

import com.sytavio.shazamkit.MediaItem

/**
 * One line of catalog data: a reference signature and the media item it stands for.
 */
internal data class RawCustomCatalogEntry(
    val id: Id,
    val signature: RawSignature,
    val mediaItem: MediaItem
)
