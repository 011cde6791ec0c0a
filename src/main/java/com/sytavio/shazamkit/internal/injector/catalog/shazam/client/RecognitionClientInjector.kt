/*
 * Creates the clients behind the recognition use cases: a local one that searches a given catalog
 * and a remote one built on Retrofit. The remote client combines a base URL, the caller's
 * developer token provider, a storefront derived from the device configuration, and a mapper that
 * turns no-match errors into client errors. Each call builds a new client.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client

import com.sytavio.shazamkit.DeveloperTokenProvider
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalRecognitionClient
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalSearcherBasedLocalRecognitionClient
import com.sytavio.shazamkit.internal.catalog.shazam.client.RemoteRecognitionClient
import com.sytavio.shazamkit.internal.catalog.shazam.client.RetrofitBasedRemoteRecognitionClient
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.DeviceConfiguration
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront.StoreFrontProviderInjector
import com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper.NoMatchExceptionErrorToRecognitionClientErrorMapperInjector

import kotlinx.coroutines.Dispatchers

internal object RecognitionClientInjector {

    /**
     * Dispatchers.Default, the shared pool for CPU-bound work, is handed to the client as its
     * dispatcher.
     */
    fun localRecognitionClient(catalog: LocalSearcher): LocalRecognitionClient =
        LocalSearcherBasedLocalRecognitionClient(
            catalog,
            Dispatchers.Default
        )

    /**
     * Every dependency except the token provider comes from its own injector; the token provider
     * is passed through unchanged.
     */
    fun remoteRecognitionClient(
        developerTokenProvider: DeveloperTokenProvider,
        deviceConfiguration: DeviceConfiguration
    ): RemoteRecognitionClient =
        RetrofitBasedRemoteRecognitionClient(
            BaseUrlProviderInjector.baseUrlProvider(),
            developerTokenProvider,
            StoreFrontProviderInjector.storeFrontProvider(deviceConfiguration),
            NoMatchExceptionErrorToRecognitionClientErrorMapperInjector.noMatchExceptionErrorToRecognitionClientErrorMapper()
        )
}
