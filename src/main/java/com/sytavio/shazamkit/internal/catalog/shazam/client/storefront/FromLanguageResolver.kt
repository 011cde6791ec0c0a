/*
 * Derives a country from the configuration's language string, read as a language tag.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

import java.util.Locale

/**
 * Uses language from [DeviceConfiguration]
 */
internal class FromLanguageResolver() : CountryResolver {
    override fun resolve(deviceConfiguration: DeviceConfiguration): CountryCode? {
        // Underscores become hyphens so that "en_GB" parses with country "GB". A bare "en" gives
        // an empty country, which resolves to null.
        val country = Locale.forLanguageTag(deviceConfiguration.language.replace("_", "-")).country
        return if (CountryCode.isValidCountryCode(country)) CountryCode(country) else null
    }
}
