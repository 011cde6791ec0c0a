package com.sytavio.shazamkit.internal.catalog.shazam.client

import java.net.MalformedURLException
import java.net.URL

/**
 * The recognition server's base URL. It ends with "/" so the endpoint's relative path resolves
 * beneath it.
 */
internal fun interface BaseUrlProvider {
    /**
     * Thrown when the configured text is not a valid URL.
     */
    @Throws(MalformedURLException::class)
    fun provideBaseUrl(): URL
}
