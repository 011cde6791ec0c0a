package com.sytavio.shazamkit

import com.sytavio.shazamkit.internal.catalog.custom.InMemoryCustomCatalog
import com.sytavio.shazamkit.internal.injector.catalog.custom.CustomCatalogContentsInjector
import com.sytavio.shazamkit.internal.injector.catalog.custom.CustomCatalogInflaterInjector
import com.sytavio.shazamkit.internal.injector.catalog.custom.sigx.SigXSearcherWrapperProviderInjector
import com.sytavio.shazamkit.internal.injector.session.fixed.MatcherProviderInjector
import com.sytavio.shazamkit.internal.log.ShazamKitLogger
import com.sytavio.shazamkit.internal.session.SigxBasedSignatureGenerator
import com.sytavio.shazamkit.internal.session.fixed.MatcherBasedSession
import com.sytavio.shazamkit.internal.session.streaming.ingestion.MatcherBasedStreamingSession
import java.util.Locale
import kotlinx.coroutines.Dispatchers

/**
 * Top level class for creating objects for the ShazamKit abstraction layer.
 */
object ShazamKit {

    /**
     * Create a catalog of a particular implementation
     */
    fun createCustomCatalog(): CustomCatalog {
        // The two numeric arguments are passed through unexplained. Dispatchers.IO and
        // Dispatchers.Default are handed over separately, so blocking work and CPU work can run on
        // different pools.
        return InMemoryCustomCatalog(
            3000L,
            Int.MAX_VALUE.toLong(),
            CustomCatalogInflaterInjector.customCatalogInflater(),
            CustomCatalogContentsInjector.customCatalogContents(),
            Dispatchers.IO,
            Dispatchers.Default,
            SigXSearcherWrapperProviderInjector.sigXSearcherWrapperProvider()
        )
    }


    /**
     * Create a catalog of a particular implementation
     */
    fun createShazamCatalog(developerTokenProvider: DeveloperTokenProvider, locale: Locale? = null): ShazamCatalog {
        // locale may be null; it is forwarded unchanged and later reaches the device configuration
        // used by the remote matcher.
        return ShazamCatalog(developerTokenProvider = developerTokenProvider, locale = locale)
    }

    /**
     * Create a session using a catalog, this can be used to match queries.
     */
    suspend fun createSession(catalog: Catalog): ShazamKitResult<ShazamKitException, Session> {
        // The matcher provider chooses remote or local matching from the catalog type, so an
        // unsupported catalog can throw there.
        return MatcherBasedSession.create(catalog, MatcherProviderInjector.matcherProvider())
    }

    /**
     * Create a generator of a particular sample rate; a generator can be used to create a fixed audio signature
     */
    suspend fun createSignatureGenerator(
        audioSampleRateInHz: AudioSampleRateInHz
    ): ShazamKitResult<ShazamKitException, SignatureGenerator> {
        // Creation is suspending and reports failure as a ShazamKitResult.Failure rather than
        // returning null.
        return SigxBasedSignatureGenerator.create(audioSampleRateInHz)
    }

    /**
     * Create a streaming session using a catalog
     */
    suspend fun createStreamingSession(
        catalog: Catalog,
        audioSampleRateInHz: AudioSampleRateInHz,
        audioRecordReadBufferSize: Int
    ): ShazamKitResult<ShazamKitException, StreamingSession> {
        // audioRecordReadBufferSize is passed through unchecked here; any validation happens in
        // the streaming session.
        return MatcherBasedStreamingSession.create(catalog, audioSampleRateInHz, audioRecordReadBufferSize)
    }

    /**
     * Sets whether logging is allowed in the library.
     * This is a global switch, if you turn it ON, logging will be enabled, you need to set it OFF if you want to disable logging
     */
    var allowLogs: Boolean = false
        set(value) {
            // The logger is switched before the field is stored, so a getter read during the
            // switch still sees the previous value.
            if (value) {
                ShazamKitLogger.enableLogging()
            } else {
                ShazamKitLogger.disableLogging()
            }
            // Setting the same value again still calls the logger; nothing is skipped when it does
            // not change.
            field = value
        }
}
