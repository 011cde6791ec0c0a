/*
 * Holds one recognized media item and the timestamp where its audio starts; offset and skew values
 * are optional and default to null.
 */
package com.sytavio.shazamkit.internal.catalog.model

import com.sytavio.shazamkit.MediaItem
import com.sytavio.shazamkit.internal.OffsetTimestamp

internal data class Match(
    val offsetInSeconds: Float? = null,
    val speedSkew: Float? = null,
    val frequencySkew: Float? = null,
    val audioStartTimestamp: OffsetTimestamp,
    val mediaItem: MediaItem,
)
