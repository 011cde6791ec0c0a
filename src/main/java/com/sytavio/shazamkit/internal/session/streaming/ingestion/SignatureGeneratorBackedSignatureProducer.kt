/*
 * Feeds audio chunks from a ring buffer into a signature generator on a background executor until
 * it is stopped or interrupted. startProducingSignature sets the running flag and submits the read
 * loop; stopProducingSignature clears the flag, shuts down and resets the generator, and shuts
 * down the executor, which then rejects new submissions. Readers of the signature go through the
 * generator directly.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.log.ShazamKitLogger
import com.sytavio.shazamkit.internal.session.SigxBasedSignatureGenerator
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

internal class SignatureGeneratorBackedSignatureProducer(
    private val executorService: ExecutorService,
    private val signatureGenerator: SigxBasedSignatureGenerator,
    private val ringBufferReader: RingBufferReader<AudioChunk>,
    private val catalog: Catalog
) : SignatureProducer {

    /**
     * Held for the whole read loop, so a second submitted loop waits instead of reading the buffer
     * at the same time.
     */
    private val mutex = Any()
    private val running = AtomicBoolean(false)

    /**
     * Once the accumulated duration passes the catalog maximum, chunks are still read from the
     * buffer but discarded instead of appended.
     */
    private fun currentSignatureHasNotExceededMaxLength() = signatureGenerator.audioDurationMs <= catalog.getMaximumQuerySignatureDurationInMs()

    private fun processBufferToSignature(seekOldest: Boolean) {
        synchronized(mutex) {
            if (seekOldest) {
                ringBufferReader.seekOldest(1)
            } else {
                // seek one record back in time from the latest recorded
                ringBufferReader.seekBackFromLatest(1)
            }
            while (!Thread.interrupted() && running.get()) {
                try {
                    val audioChunk: AudioChunk = ringBufferReader.read()

                    // Checked again after the blocking read so that a chunk returned after stop is
                    // not appended.
                    if (!running.get()) continue

                    if (!currentSignatureHasNotExceededMaxLength()) {
                        ShazamKitLogger.lazyLog { "Signature Duration reached. Skipped AudioChunk with timestamp:${audioChunk.timestampInMs}" }
                        continue
                    }

                    signatureGenerator.append(audioChunk.data, audioChunk.meaningfulLengthInBytes, audioChunk.timestampInMs)
                } catch (e: InterruptedException) {
                    ShazamKitLogger.lazyLog { "ShazamKit Core component interrupted while processing audio." }
                    break
                }
            }
        }
    }

    override fun startProducingSignature(seekOldest: Boolean) {
        // A start call while already running is ignored, so only one loop is submitted per run.
        if (running.get()) return

        running.set(true)

        executorService.submit {
            processBufferToSignature(seekOldest)
        }
    }

    override fun stopProducingSignature() {
        synchronized(signatureGenerator) {
            running.set(false)
            signatureGenerator.shutdown()
            signatureGenerator.reset()
            // shutdownNow interrupts the read loop, which then exits through Thread.interrupted or
            // an InterruptedException from the read.
            executorService.shutdownNow()
        }
    }

    override fun getAudioDurationMs() = signatureGenerator.audioDurationMs

    override fun getSignature(): Signature = signatureGenerator.generateSignature()

    override fun resetSignature() {
        synchronized(signatureGenerator) {
            signatureGenerator.reset()
        }
    }
}
