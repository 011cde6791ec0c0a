/*
 * Wraps a country code and checks candidate strings against the JDK's ISO country list plus a
 * small set of user-assigned codes.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

import java.util.Locale

/**
 * The representation of an ISO 3166-1 alpha - 2 country code.
 */
internal data class CountryCode(val code: String) {
    companion object {

        private val SUPPORTED_USER_ASSIGNED_COUNTRY_CODES = hashSetOf("XK")

        private val SUPPORTED_COUNTRY_CODES: Set<String> =
            Locale.getISOCountries().toSet() + SUPPORTED_USER_ASSIGNED_COUNTRY_CODES

        fun isValidCountryCode(countryCode: String?): Boolean {
            val actualCode = countryCode.orEmpty()
            // A null input becomes empty and blank input is rejected. Matching is exact and
            // case-sensitive, so "us" fails while "US" passes.
            return actualCode.isNotBlank() && SUPPORTED_COUNTRY_CODES.any { supportedCountryCode ->
                supportedCountryCode == actualCode
            }
        }
    }
}
