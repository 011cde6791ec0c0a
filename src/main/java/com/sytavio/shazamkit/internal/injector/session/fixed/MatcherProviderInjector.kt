/*
 * Supplies the matcher provider for fixed sessions, creating a new catalog-based one on each call.
 */
package com.sytavio.shazamkit.internal.injector.session.fixed

import com.sytavio.shazamkit.internal.catalog.CatalogBasedMatcherProvider
import com.sytavio.shazamkit.internal.session.fixed.MatcherProvider

internal object MatcherProviderInjector {
    fun matcherProvider(): MatcherProvider = CatalogBasedMatcherProvider()
}
