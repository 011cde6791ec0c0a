/*
 * Builds the two recognition use cases: one matches against a local catalog and one goes through a
 * remote client. Each is wired to a client from RecognitionClientInjector, a result mapper of its
 * own and an error mapper from the same injector call. Both are returned as RecognitionUseCase, so
 * callers pick a source without depending on the concrete classes. Each call constructs a new use
 * case.
 */
package com.sytavio.shazamkit.internal.injector.catalog

import com.sytavio.shazamkit.DeveloperTokenProvider
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalClientBasedRecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.shazam.client.RemoteClientBasedRecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.DeviceConfiguration
import com.sytavio.shazamkit.internal.injector.catalog.custom.mapper.LocalRecognitionToRecognitionResultMapperInjector
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.RecognitionClientInjector
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper.RecognitionClientErrorToRecognitionErrorMapperInjector
import com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper.ResponseBodyToRecognitionResultMapperInjector

internal object RecognitionUseCaseInjector {

    /**
     * The local variant needs only the searcher, and the mappers take no arguments.
     */
    fun localRecognitionUseCase(
        catalog: LocalSearcher
    ): RecognitionUseCase =
        LocalClientBasedRecognitionUseCase(
            RecognitionClientInjector.localRecognitionClient(catalog),
            LocalRecognitionToRecognitionResultMapperInjector.localRecognitionToRecognitionResultMapper(),
            RecognitionClientErrorToRecognitionErrorMapperInjector.recognitionClientErrorToRecognitionErrorMapper(),
        )

    /**
     * The token provider and device configuration are only passed on to the remote client, which
     * combines them with a base URL and a storefront.
     */
    fun remoteRecognitionUseCase(
        developerTokenProvider: DeveloperTokenProvider,
        deviceConfiguration: DeviceConfiguration
    ): RecognitionUseCase =
        RemoteClientBasedRecognitionUseCase(
            RecognitionClientInjector.remoteRecognitionClient(
                developerTokenProvider,
                deviceConfiguration
            ),
            ResponseBodyToRecognitionResultMapperInjector.responseBodyToRecognitionResultMapper(),
            RecognitionClientErrorToRecognitionErrorMapperInjector.recognitionClientErrorToRecognitionErrorMapper(),
        )
}
