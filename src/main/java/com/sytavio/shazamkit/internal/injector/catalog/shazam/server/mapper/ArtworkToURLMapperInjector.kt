/*
 * Exposes the conversion from Artwork to an optional URL as a plain function; the return type
 * allows a null result.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper

import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.ArtworkToURLMapper
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Artwork
import java.net.URL

internal object ArtworkToURLMapperInjector {
    fun artworkToURLMapper(): (Artwork) -> URL? {
        return ArtworkToURLMapper
    }
}
