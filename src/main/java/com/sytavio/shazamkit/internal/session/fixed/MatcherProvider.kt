/*
 * Builds the SessionMatcher for a given catalog, and may throw when the catalog is unsupported or
 * a URL is malformed.
 */
package com.sytavio.shazamkit.internal.session.fixed

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.internal.catalog.UnsupportedCatalogException
import java.net.MalformedURLException

internal interface MatcherProvider {

    @Throws(UnsupportedCatalogException::class, MalformedURLException::class)
    fun provideMatcher(catalog: Catalog): SessionMatcher
}
