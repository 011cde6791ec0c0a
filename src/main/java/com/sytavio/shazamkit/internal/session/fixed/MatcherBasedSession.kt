/*
 * Matches a signature against a catalog by asking a MatcherProvider for a SessionMatcher on each
 * match call and delegating to it. The create factory first lets a LocalSearcher catalog prepare
 * for recognition, then wraps the catalog and provider in a new session.
 */
package com.sytavio.shazamkit.internal.session.fixed

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.Session
import com.sytavio.shazamkit.ShazamKitException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.UnsupportedCatalogException
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import java.net.MalformedURLException

internal class MatcherBasedSession(
    override val catalog: Catalog,
    private val matcherProvider: MatcherProvider
) : Session {

    @Throws(UnsupportedCatalogException::class, MalformedURLException::class)
    override suspend fun match(signature: Signature): MatchResult {
        // A matcher is requested on every call rather than stored, so provider exceptions can
        // surface on any match.
        val sessionMatcher = matcherProvider.provideMatcher(catalog)
        return sessionMatcher.matchSignature(signature)
    }

    companion object {
        internal suspend fun create(
            catalog: Catalog,
            matcherProvider: MatcherProvider
        ): ShazamKitResult<ShazamKitException, Session> {
            // Only LocalSearcher catalogs are prepared, and create returns no Failure itself,
            // though an exception from preparation would propagate.
            if (catalog is LocalSearcher) {
                // Give a chance to the catalog to prepare itself before starting matching.
                catalog.prepareForRecognition()
            }
            return ShazamKitResult.Success(
                data = MatcherBasedSession(catalog, matcherProvider)
            )
        }
    }
}
