package com.sytavio.shazamkit

import java.util.Locale

/**
 * The remote catalog, matched on the recognition server with the developer token. The locale, or
 * the device's when null, picks the storefront.
 */
class ShazamCatalog internal constructor(
    internal val developerTokenProvider: DeveloperTokenProvider,
    internal val locale: Locale?
) : Catalog {
    override fun getMinimumQuerySignatureDurationInMs(): Long = MINIMUM_QUERY_SIGNATURE_DURATION_MS

    override fun getMaximumQuerySignatureDurationInMs(): Long = MAXIMUM_QUERY_SIGNATURE_DURATION_MS

    /**
     * Fixed for the remote catalog: a query signature covers 3 to 12 seconds of audio.
     */
    private companion object {
        const val MINIMUM_QUERY_SIGNATURE_DURATION_MS = 3_000L
        const val MAXIMUM_QUERY_SIGNATURE_DURATION_MS = 12_000L
    }
}
