/*
 * Exposes the Match to MatchedMediaItem conversion as a plain function, so callers never depend on
 * the concrete mapper type.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper

import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.internal.catalog.model.Match
import com.sytavio.shazamkit.internal.catalog.shazam.client.mapper.MatchToMatchedMediaItemsMapper

internal object MatchToMatchedMediaItemsMapperInjector {
    fun matchToMatchedMediaItemsMapper(): (Match) -> MatchedMediaItem {
        // Each call builds a new mapper.
        return MatchToMatchedMediaItemsMapper()
    }
}
