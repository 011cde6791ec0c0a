/*
 * Builds the parser that turns one string into a RawCustomCatalogEntry, handing it the decoder
 * from Base64DecoderInjector for its Base64 content.
 */
package com.sytavio.shazamkit.internal.injector.catalog.custom.mapper

import com.sytavio.shazamkit.internal.catalog.custom.mapper.StringToRawCustomCatalogEntryMapper
import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalogEntry

internal object StringToRawCustomCatalogEntryMapperInjector {

    fun stringToRawCustomCatalogEntryMapper(): (String) -> RawCustomCatalogEntry =
        StringToRawCustomCatalogEntryMapper(Base64DecoderInjector.base64Decoder())
}
