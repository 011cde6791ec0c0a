/*
 * Builds the StoreFrontProvider from the caller's DeviceConfiguration and the combined country
 * resolver supplied by CountryResolverInjector.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront

import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.DeviceBasedStoreFrontProvider
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.DeviceConfiguration
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.StoreFrontProvider

internal object StoreFrontProviderInjector {

    fun storeFrontProvider(deviceConfiguration: DeviceConfiguration): StoreFrontProvider {
        // Each call creates a new provider and a new country resolver, and the configuration
        // object is passed through as given.
        return DeviceBasedStoreFrontProvider(
            deviceConfiguration = deviceConfiguration,
            countryResolver = CountryResolverInjector.countryResolver(),
        )
    }

}
