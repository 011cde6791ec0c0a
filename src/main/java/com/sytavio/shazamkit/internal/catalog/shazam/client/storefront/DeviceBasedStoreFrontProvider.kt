package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

/**
 * The [StoreFrontProvider] that falls back to a default storefront when no country could be resolved
 */
internal class DeviceBasedStoreFrontProvider(
    private val deviceConfiguration: DeviceConfiguration,
    private val countryResolver: CountryResolver
) : StoreFrontProvider {

    override fun provideStoreFront(): StoreFront {
        // Resolution runs on every call, so a changed locale is picked up the next time this is
        // called.
        val countryCode = countryResolver.resolve(deviceConfiguration)
        return if (countryCode != null) {
            StoreFront(countryCode.code)
        } else {
            // The resolver may return null, for example when every nested resolver fails, and the
            // storefront is then always "-".
            FALLBACK_STOREFRONT
        }
    }

    private companion object {
        val FALLBACK_STOREFRONT = StoreFront("-")
    }
}
