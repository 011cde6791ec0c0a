package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

import java.util.Locale

/**
 * The [DeviceConfiguration] that uses the preset [Locale] or, if there is none, the default one.
 */
internal class LocaleBasedDeviceConfiguration(
    private val getDefaultLocale: () -> Locale,
    private val presetLocale: Locale?
) : DeviceConfiguration {

    /**
     * The default locale is read on each access rather than captured once, unless a preset locale
     * is given.
     */
    override val country: String
        get() = (presetLocale ?: getDefaultLocale()).country

    override val language: String
        get() = (presetLocale ?: getDefaultLocale()).language
}
