package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

/**
 * The device's country and language, as the storefront is resolved from them.
 */
internal interface DeviceConfiguration {
    /**
     * Both values come from the given locale, or from the device's locale when none is given.
     */
    val country: String
    val language: String
}
