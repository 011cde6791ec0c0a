/*
 * Turns the configuration's country into a country code only when it passes the shared validity
 * check; otherwise it returns null.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

/**
 * Uses country from [DeviceConfiguration]
 */
internal class FromCountryResolver : CountryResolver {
    override fun resolve(deviceConfiguration: DeviceConfiguration): CountryCode? {
        val countryCode = deviceConfiguration.country
        return if (CountryCode.isValidCountryCode(countryCode)) CountryCode(countryCode) else null
    }
}
