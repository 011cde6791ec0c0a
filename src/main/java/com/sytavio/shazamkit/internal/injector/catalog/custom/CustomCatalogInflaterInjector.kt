/*
 * Builds the function that parses catalog data into a raw catalog.
 */
package com.sytavio.shazamkit.internal.injector.catalog.custom

import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalog
import com.sytavio.shazamkit.internal.injector.catalog.custom.mapper.StringToRawCustomCatalogEntryMapperInjector
import java.io.InputStream

internal object CustomCatalogInflaterInjector {
    /**
     * Reads catalog data as UTF-8 lines, blank lines skipped, each mapped to an entry.
     */
    fun customCatalogInflater(): (InputStream) -> RawCustomCatalog {
        // The line mapper is made once and shared by every stream the returned function reads.
        val mapLineToEntry = StringToRawCustomCatalogEntryMapperInjector.stringToRawCustomCatalogEntryMapper()
        // readLines loads the whole stream into memory and closes it. The first malformed line
        // throws, and no entries are returned.
        return { catalogData ->
            RawCustomCatalog(catalogData.bufferedReader().readLines().filter(String::isNotBlank).map(mapLineToEntry))
        }
    }
}
