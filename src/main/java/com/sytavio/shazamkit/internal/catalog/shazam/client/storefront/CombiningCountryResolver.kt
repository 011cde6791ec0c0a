/*
 * Asks the wrapped resolvers in list order and returns the first non-null country code. The lazy
 * sequence stops calling resolvers once one succeeds, and an empty list yields null.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

/**
 * The [CountryResolver] that fails gracefully
 */
internal class CombiningCountryResolver(
    private val countryResolvers: List<CountryResolver>
) : CountryResolver {

    override fun resolve(deviceConfiguration: DeviceConfiguration): CountryCode? =
        countryResolvers.asSequence()
            .map { resolver -> resolver.resolve(deviceConfiguration) }
            .firstOrNull { countryCode -> countryCode != null }
}
