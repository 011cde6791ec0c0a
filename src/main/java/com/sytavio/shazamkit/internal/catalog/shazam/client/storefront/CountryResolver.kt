package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

/**
 * Finds a country in the device configuration, or null when it holds none that is valid.
 */
internal interface CountryResolver {
    /**
     * Null means no storefront country, which shows in the route as "-".
     */
    fun resolve(deviceConfiguration: DeviceConfiguration): CountryCode?
}
