package com.sytavio.shazamkit

import com.sytavio.shazamkit.internal.catalog.UnsupportedCatalogException
import java.net.MalformedURLException

/**
 * A [Session] instance performs signature matching with your catalog.
 */
interface Session {

    /**
     * The catalog used to match.
     */
    val catalog: Catalog

    /**
     * Performs a single match by accepting a [Signature].
     */
    @Throws(UnsupportedCatalogException::class, MalformedURLException::class)
    suspend fun match(signature: Signature): MatchResult
}
