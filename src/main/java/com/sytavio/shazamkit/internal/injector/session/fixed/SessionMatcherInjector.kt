/*
 * Builds SessionMatcher instances around a recognition use case. Both factories wrap a
 * RecognitionUseCaseBasedSessionMatcher with the same Match mapper and RecognitionError mapper.
 * They differ only in the use case, local catalog or remote, so results and errors reach callers
 * the same way on either path.
 */
package com.sytavio.shazamkit.internal.injector.session.fixed

import com.sytavio.shazamkit.DeveloperTokenProvider
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.DeviceConfiguration
import com.sytavio.shazamkit.internal.injector.catalog.RecognitionUseCaseInjector
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper.MatchToMatchedMediaItemsMapperInjector
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper.RecognitionErrorToShazamKitMatchExceptionMapperInjector
import com.sytavio.shazamkit.internal.session.fixed.RecognitionUseCaseBasedSessionMatcher
import com.sytavio.shazamkit.internal.session.fixed.SessionMatcher

internal object SessionMatcherInjector {
    /**
     * Matching uses the supplied LocalSearcher, wrapped in the local recognition use case; no
     * token provider or device configuration is involved.
     */
    fun localMatcher(
        catalog: LocalSearcher,
    ): SessionMatcher {
        return RecognitionUseCaseBasedSessionMatcher(
            recognitionUseCase = RecognitionUseCaseInjector.localRecognitionUseCase(
                catalog
            ),
            mapMatchToMatchedMediaItem = MatchToMatchedMediaItemsMapperInjector.matchToMatchedMediaItemsMapper(),
            mapRecognitionErrorToShazamKitMatchException = RecognitionErrorToShazamKitMatchExceptionMapperInjector.recognitionErrorToShazamKitMatchExceptionMapper()
        )
    }

    /**
     * Matching goes through the remote recognition use case, which receives the token provider and
     * device configuration unchanged. The mappers are the same as in localMatcher, so changing
     * either injector affects both matchers.
     */
    fun remoteMatcher(
        developerTokenProvider: DeveloperTokenProvider,
        deviceConfiguration: DeviceConfiguration,
    ): SessionMatcher {
        return RecognitionUseCaseBasedSessionMatcher(
            recognitionUseCase = RecognitionUseCaseInjector.remoteRecognitionUseCase(
                developerTokenProvider = developerTokenProvider,
                deviceConfiguration = deviceConfiguration
            ),
            mapMatchToMatchedMediaItem = MatchToMatchedMediaItemsMapperInjector.matchToMatchedMediaItemsMapper(),
            mapRecognitionErrorToShazamKitMatchException = RecognitionErrorToShazamKitMatchExceptionMapperInjector.recognitionErrorToShazamKitMatchExceptionMapper()
        )
    }

}
