/*
 * Chooses a session matcher by the catalog's runtime type: a ShazamCatalog gets a remote matcher
 * built from its developer token provider and a device configuration for its locale, and a
 * CustomCatalog gets a local matcher. Anything else throws UnsupportedCatalogException instead of
 * returning a matcher.
 */
package com.sytavio.shazamkit.internal.catalog

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.CustomCatalog
import com.sytavio.shazamkit.ShazamCatalog
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront.DeviceConfigurationInjector
import com.sytavio.shazamkit.internal.injector.session.fixed.SessionMatcherInjector
import com.sytavio.shazamkit.internal.session.fixed.MatcherProvider
import com.sytavio.shazamkit.internal.session.fixed.SessionMatcher

internal class CatalogBasedMatcherProvider : MatcherProvider {
    override fun provideMatcher(catalog: Catalog): SessionMatcher {
        return when (catalog) {
            is ShazamCatalog -> {
                SessionMatcherInjector
                    .remoteMatcher(
                        catalog.developerTokenProvider,
                        DeviceConfigurationInjector.deviceConfiguration(catalog.locale)
                    )
            }
            is CustomCatalog -> {
                // A custom catalog must also implement LocalSearcher, and this check smart-casts
                // it so it can be passed to localMatcher.
                if (catalog !is LocalSearcher) throw UnsupportedCatalogException("Custom catalog not a Local Searcher")
                SessionMatcherInjector.localMatcher(catalog)
            }
            else -> throw UnsupportedCatalogException("Unsupported Catalog")
        }
    }
}
