/*
 * Builds a RetryMatcher for a streaming session by choosing a recognition use case from the
 * catalog's runtime type and combining it with the streaming signature generator, the result and
 * error mappers and the random tag id generator. The catalog is resolved before anything else is
 * built, so an unusable catalog fails at construction rather than during matching.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.recognition

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.CustomCatalog
import com.sytavio.shazamkit.ShazamCatalog
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.UnsupportedCatalogException
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.catalog.shazam.RandomBasedTagIdGenerator
import com.sytavio.shazamkit.internal.injector.catalog.RecognitionUseCaseInjector
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper.RecognitionErrorToShazamKitMatchExceptionMapperInjector
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper.RecognitionResultToMatchResultMapperInjector
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront.DeviceConfigurationInjector
import com.sytavio.shazamkit.internal.session.streaming.StreamingSignatureGenerator
import com.sytavio.shazamkit.internal.session.streaming.recognition.RetryMatcher
import com.sytavio.shazamkit.internal.session.streaming.recognition.RecognitionUseCaseBasedRetryMatcher

internal object RetryMatcherInjector {
    /**
     * A ShazamCatalog gets a remote use case using its developer token provider and a device
     * configuration built from its locale; a catalog that is neither a ShazamCatalog nor a
     * CustomCatalog is rejected.
     */
    private fun getUseCaseFor(catalog: Catalog): RecognitionUseCase =
        when (catalog) {
            is ShazamCatalog -> RecognitionUseCaseInjector.remoteRecognitionUseCase(
                developerTokenProvider = catalog.developerTokenProvider,
                deviceConfiguration = DeviceConfigurationInjector.deviceConfiguration(catalog.locale),
            )
            is CustomCatalog -> {
                // Being a CustomCatalog is not enough: the same object must also implement
                // LocalSearcher, because it is passed directly as the local use case's searcher.
                if (catalog is LocalSearcher) RecognitionUseCaseInjector.localRecognitionUseCase(catalog)
                else throw UnsupportedCatalogException("Custom catalog not a Local Searcher")
            }
            else -> {
                throw UnsupportedCatalogException("Unsupported Catalog")
            }
        }

    fun retryMatcher(
        streamingSignatureGenerator: StreamingSignatureGenerator,
        catalog: Catalog,
    ): RetryMatcher {
        // getUseCaseFor runs while the constructor arguments are evaluated, so
        // UnsupportedCatalogException propagates to the caller and no matcher is created; the
        // catalog itself is still passed through unchanged.
        return RecognitionUseCaseBasedRetryMatcher(
            streamingSignatureGenerator = streamingSignatureGenerator,
            recognitionUseCase = getUseCaseFor(catalog),
            recognitionResultToMatchResultMapper = RecognitionResultToMatchResultMapperInjector.recognitionResultToMatchResultMapper(),
            recognitionErrorToShazamKitMatchExceptionMapper = RecognitionErrorToShazamKitMatchExceptionMapperInjector.recognitionErrorToShazamKitMatchExceptionMapper(),
            tagIdGenerator = RandomBasedTagIdGenerator,
            catalog = catalog,
        )
    }
}
