package com.sytavio.shazamkit.internal.injector.catalog.shazam.client

import com.sytavio.shazamkit.internal.catalog.shazam.client.BaseUrlProvider
import java.net.URL

internal object BaseUrlProviderInjector {
    /**
     * Read on every provideBaseUrl call, so a property set later still takes effect.
     */
    private const val BASE_URL_PROPERTY = "shazamkit.baseUrl"
    /**
     * Ends in "/" as BaseUrlProvider requires; a value set through the property needs it too.
     */
    private const val DEFAULT_BASE_URL = "https://recognition.invalid/"

    /**
     * A setting: the system property shazamkit.baseUrl, read for every client built. The code
     * names no server, so the default is a host that never resolves.
     */
    fun baseUrlProvider(): BaseUrlProvider =
        BaseUrlProvider { URL(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL)) }
}
