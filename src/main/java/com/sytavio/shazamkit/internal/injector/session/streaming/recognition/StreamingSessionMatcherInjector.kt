/*
 * Creates the StreamingSessionMatcher for a session: an IntermissionAwareStreamingSessionMatcher
 * built from the caller's catalog, retry matcher and signature producer.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.recognition

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.internal.session.streaming.ingestion.SignatureProducer
import com.sytavio.shazamkit.internal.session.streaming.recognition.IntermissionAwareStreamingSessionMatcher
import com.sytavio.shazamkit.internal.session.streaming.recognition.RetryMatcher
import com.sytavio.shazamkit.internal.session.streaming.recognition.StreamingSessionMatcher

import kotlinx.coroutines.Dispatchers

internal object StreamingSessionMatcherInjector {
    fun streamingSessionMatcher(
        catalog: Catalog,
        retryMatcher: RetryMatcher,
        signatureProducer: SignatureProducer,
    ): StreamingSessionMatcher {
        // Dispatchers.Default is kotlinx.coroutines' shared pool for CPU-bound work; each call
        // returns a new matcher, but all of them run on that same pool.
        return IntermissionAwareStreamingSessionMatcher(
            catalog = catalog,
            retryMatcher = retryMatcher,
            signatureProducer = signatureProducer,
            dispatcher = Dispatchers.Default,
        )
    }
}
