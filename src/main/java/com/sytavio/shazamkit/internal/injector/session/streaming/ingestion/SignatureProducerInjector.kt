/*
 * Assembles a SignatureProducer backed by the given SigxBasedSignatureGenerator, AudioChunk ring
 * buffer reader and catalog, so the session's audio ingestion and signature generation meet in one
 * object.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.ingestion

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.internal.session.SigxBasedSignatureGenerator
import com.sytavio.shazamkit.internal.session.streaming.ingestion.AudioChunk
import com.sytavio.shazamkit.internal.session.streaming.ingestion.RingBufferReader
import com.sytavio.shazamkit.internal.session.streaming.ingestion.SignatureGeneratorBackedSignatureProducer
import com.sytavio.shazamkit.internal.session.streaming.ingestion.SignatureProducer

import java.util.concurrent.Executors

internal object SignatureProducerInjector {
    fun signatureProducer(
        signatureGenerator: SigxBasedSignatureGenerator,
        ringBufferReader: RingBufferReader<AudioChunk>,
        catalog: Catalog,
    ): SignatureProducer {
        // Each call creates its own single-thread executor, so one producer's work runs on one
        // background thread; the executor is handed to the producer and is not shut down here.
        return SignatureGeneratorBackedSignatureProducer(
            executorService = Executors.newSingleThreadExecutor(),
            signatureGenerator = signatureGenerator,
            ringBufferReader = ringBufferReader,
            catalog = catalog,
        )
    }
}
