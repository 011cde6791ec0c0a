/*
 * Builds the CountryResolver for storefront selection by wrapping FromCountryResolver and
 * FromLanguageResolver in a CombiningCountryResolver.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront

import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.CombiningCountryResolver
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.CountryResolver
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.FromCountryResolver
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.FromLanguageResolver

internal object CountryResolverInjector {

    fun countryResolver() : CountryResolver {
        // The list is passed to CombiningCountryResolver in the order written, so swapping the
        // entries changes which resolver it receives first.
        return listOf(
            FromCountryResolver(),
            FromLanguageResolver(),
        ).let(::CombiningCountryResolver)
    }

}
