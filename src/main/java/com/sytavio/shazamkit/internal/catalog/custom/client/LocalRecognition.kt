/*
 * Models a local search outcome: either NoMatch, or a Match with the found media items and
 * optional skew and offset values.
 */
package com.sytavio.shazamkit.internal.catalog.custom.client

import com.sytavio.shazamkit.MediaItem

internal sealed class LocalRecognition {
    object NoMatch : LocalRecognition()
    data class Match(
        val mediaItems: Set<MediaItem>,
        val speedSkew: Float?,
        val frequencySkew: Float?,
        val offsetInMs: Float?
    ) : LocalRecognition()
}
