package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * An artwork URL template, its {w}, {h} and {f} tokens filled from the full size given.
 */
internal data class Artwork(
    val url: String? = null,
    val width: Int? = null,
    val height: Int? = null
)
